/*
 * Narrows the feature-keyed row further by item_id, so each organisation, feature and item
 * combination holds its own JSON value in the entity's table. The base save, load and exists pick
 * up the three-part key through the overridden selection methods.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;

import app.config.OrganisationLevel;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class ItemFeatureRepository<T> extends FeatureRepository<T> {

    private final String itemId;

    protected ItemFeatureRepository(Context context, String featureId, OrganisationLevel level, String itemId) {
        super(context, featureId, level);
        this.itemId = itemId;
    }

    @Override
    protected java.lang.String[] getColumns(OrganisationLevel level) {
        return new String[]{"id", level.getOrganisationIdKey(), "value", "feature_id", "item_id"};
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName(getEntityName());
    }

    @Override
    protected void putValues(ContentValues values) {
        // This override replaces FeatureRepository.putValues rather than extending it, so
        // feature_id must be written here too or saved rows would lack it.
        values.put("feature_id", getFeatureId());
        values.put("item_id", itemId);
    }

    @Override
    protected java.lang.String getSelection() {
        String format = "%s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.getLevel().getOrganisationIdKey(), "feature_id", "item_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    @Override
    protected java.lang.String[] getSelectionArgs() {
        // Order matches the three placeholders of getSelection: organisation, feature, item.
        return new String[]{getLevel().getOrganisationId(), getFeatureId(), itemId};
    }

    public static final class Holder {
        private Holder() {
        }

        public Holder(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        new Holder((DefaultConstructorMarker) null);
    }
}
