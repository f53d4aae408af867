/*
 * Records which videos a user has completed, one AlbumItem per item, and narrows the usual
 * user-feature scope to a single album. It overrides the column list, the values written, and the
 * row selection with its arguments so that each row carries and is matched by album_id alongside
 * organisation, user, feature and item ids. The selection string and the argument array must list
 * the same columns in the same order.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.AlbumItem;

import java.util.Arrays;

public final class UserVideoCompletionsCache extends UserFeatureItemRepository<AlbumItem> {
    private static final String ALBUM_ID = "album_id";
    private static final String DIRTY = "dirty";
    private static final String FEATURE_ID = "feature_id";
    private static final String ID = "id";
    private static final String ITEM_ID = "item_id";
    private static final String USER_ID = "user_id";
    private static final String VALUE = "value";
    /**
     * Fixed at construction; written into every row and used as the last selection argument.
     */
    private final String albumId;

    @Override
    protected String[] getColumns() {
        // Eight columns, with album_id added at the end; the organisation column's name comes from
        // the level, so it differs between levels.
        return new String[]{ID, getLevel().getOrganisationIdKey(), VALUE, DIRTY, FEATURE_ID, USER_ID, ITEM_ID, ALBUM_ID};
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_video_completions");
    }

    @Override
    protected void putValues(ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(contentValues, "values");
        // Only feature_id and album_id are written here; super.putValues is not called, so no
        // other columns are added by this method.
        contentValues.put(FEATURE_ID, getFeatureId());
        contentValues.put(ALBUM_ID, this.albumId);
    }

    @Override
    protected String getItemSelection() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // With an organisation key K this yields "K=? and user_id=? and feature_id=? and item_id=?
        // and album_id=?", five placeholders filled in order by getItemSelectionArgs.
        String format = String.format("%s=? and %s=? and %s=? and %s=? and %s=?", Arrays.copyOf(new Object[]{getLevel().getOrganisationIdKey(), USER_ID, FEATURE_ID, ITEM_ID, ALBUM_ID}, 5));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return format;
    }

    @Override
    protected String[] getItemSelectionArgs(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // Slot order must match the placeholders above: organisation id, user id, feature id, item
        // id, album id.
        String[] selectionArgs = new String[5];
        selectionArgs[0] = getLevel().getOrganisationId();
        String userId = getUserId();
        // Throws NullPointerException if the cache was built without a user id, since the
        // constructor does not check userId.
        Intrinsics.checkNotNull(userId);
        selectionArgs[1] = userId;
        selectionArgs[2] = getFeatureId();
        selectionArgs[3] = itemId;
        // For example, itemId "v1" with albumId "a9" gives {orgId, userId, featureId, "v1", "a9"}.
        selectionArgs[4] = this.albumId;
        return selectionArgs;
    }

    @Override
    protected AlbumItem fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Each stored value is a single JSON object wrapped as an AlbumItem.
        return new AlbumItem(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserVideoCompletionsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId, String albumId) {
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(albumId, "albumId");
        this.albumId = albumId;
    }

    public static final class Constants {
        private Constants() {
        }
    }
}
