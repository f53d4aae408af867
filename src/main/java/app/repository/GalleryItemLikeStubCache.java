/*
 * Gives a concrete UserFeatureItemRepository of UserItem whose table name can never be resolved.
 * Parsing UserItem from a JSON object works, but any base-class step that asks getTableName ends
 * in an IllegalAccessException, so the type exists only as a concrete type argument.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.UserItem;

public final class GalleryItemLikeStubCache extends UserFeatureItemRepository<UserItem> {
    @Override
    protected String getTableName() {
        // IllegalAccessException is checked and getTableName declares no throws clause;
        // sneakyThrow lets it escape anyway, and the leading throw tells the compiler this line
        // never returns normally.
        throw sneakyThrow(new IllegalAccessException("Should not be used. Just creating for satisfying the type system in SessionQuestionLikeCommentService"));
    }

    @Override
    public UserItem fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new UserItem(JsonHelper.INSTANCE.parseObject(json));
    }

    public GalleryItemLikeStubCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable propagates
        // unwrapped; the RuntimeException return type only exists so callers can write throw
        // before the call.
        throw (T) thrown;
    }
}
