/*
 * Stores a UserList for one item inside one feature, so each organisation, feature and item gets
 * its own list. Compared with FeatureRepository, it adds an item_id column to the columns read,
 * the values written and the selection used to find the row. The list is kept as one JSON array,
 * and createDefault offers an empty UserList. The item id is fixed per instance, so reading lists
 * for another item needs a new repository.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.UserList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class GroupUserRepository extends FeatureRepository<UserList> {
    private static final String itemIdColumn = "item_id";
    private final String itemId;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    protected String[] getColumns(OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(level, "level");
        return new String[]{"id", level.getOrganisationIdKey(), "value", "feature_id", itemIdColumn};
    }

    @Override
    protected void putValues(ContentValues values) {
        Intrinsics.checkNotNullParameter(values, "values");
        // Calls super first so the base values stay in place, then adds item_id. Without it, rows
        // would not carry the item and getSelection could never match them.
        super.putValues(values);
        values.put(itemIdColumn, this.itemId);
    }

    @Override
    protected String getSelection() {
        // Three placeholders in the order organisation key, feature_id, item_id, which must match
        // getSelectionArgs.
        return String.format("%s=? and %s=? and %s=?", getLevel().getOrganisationIdKey(), "feature_id", itemIdColumn);
    }

    @Override
    protected String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), getFeatureId(), this.itemId};
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    public UserList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new UserList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "connect_group_users";
    }

    public GroupUserRepository(Context context, String featureId, String itemId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Intrinsics.checkNotNullParameter(level, "level");
        this.itemId = itemId;
    }
}
