/*
 * Stores a user's likes on gallery items within a feature, one UserItem per item, in the
 * level-specific table built from "user_gallery_item_likes". It shares its item type and parser
 * with GalleryItemLikeStubCache, but has a table name that resolves.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.UserItem;

public final class UserGalleryItemLikesCache extends UserFeatureItemRepository<UserItem> {
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_gallery_item_likes");
    }

    @Override
    public UserItem fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Each stored value is one JSON object wrapped as a UserItem.
        return new UserItem(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserGalleryItemLikesCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // userId is not null-checked; the checks below follow the base constructor.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
