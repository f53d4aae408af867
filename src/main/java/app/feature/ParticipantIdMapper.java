/*
 * Kotlin function object that maps a User2 to its id; addUsers passes it to joinToString to build
 * the comma-separated user_ids body parameter.
 */
package app.feature;

import io.aida.plato.models.User2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ParticipantIdMapper extends Lambda<CharSequence> implements Function1<User2, CharSequence> {
    public static final ParticipantIdMapper INSTANCE = new ParticipantIdMapper();

    ParticipantIdMapper() {
        super(1);
    }

    @Override
    public final CharSequence invoke(User2 it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getId();
    }
}
