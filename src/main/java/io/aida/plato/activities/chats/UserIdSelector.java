/*
 * Maps a user to its id; NewGroupConversationFragment passes the shared INSTANCE to joinToString
 * to build the comma-separated user_ids argument.
 */
package io.aida.plato.activities.chats;

import io.aida.plato.models.User2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UserIdSelector extends Lambda<CharSequence> implements Function1<User2, CharSequence> {
    public static final UserIdSelector INSTANCE = new UserIdSelector();

    UserIdSelector() {
        super(1);
    }

    @Override
    public final CharSequence invoke(User2 it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getId();
    }
}
