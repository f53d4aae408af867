/*
 * Scopes UserItemRepository's per-user items to one feature. The list selection, the per-item
 * selection and the columns each gain feature_id, and putValues writes it into every saved row. As
 * a result, save, getByItemId, delete and markSynced in the base class all act within this
 * feature. Two features can therefore hold items with the same item id for one user without
 * clashing.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;

import app.config.OrganisationLevel;

import io.aida.plato.models.TimestampedModel;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UserFeatureItemRepository<T extends TimestampedModel> extends UserItemRepository<T> {

    private final String featureId;

    public UserFeatureItemRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId);
        this.featureId = featureId;
    }

    /**
     * Like the base selection, this one has no dirty=1 condition, so getAll here returns every
     * row of the user and feature.
     */
    @Override
    protected java.lang.String getSelection() {
        String format = "%s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.getLevel().getOrganisationIdKey(), "user_id", "feature_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    @Override
    protected java.lang.String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), getUserId(), featureId};
    }

    @Override
    protected java.lang.String[] getColumns() {
        // dirty stays at index 3, where the base class reads it for buildEntity, and value stays
        // at index 2.
        return new String[]{"id", getLevel().getOrganisationIdKey(), "value", "dirty", "feature_id", "user_id", "item_id"};
    }

    @Override
    protected void putValues(ContentValues values) {
        values.put("feature_id", featureId);
    }

    @Override
    protected java.lang.String getItemSelection() {
        // Has four placeholders, filled in this order by getItemSelectionArgs. The base markSynced
        // appends "and dirty=1" to this string.
        String format = "%s=? and %s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.getLevel().getOrganisationIdKey(), "user_id", "feature_id", "item_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    @Override
    protected java.lang.String[] getItemSelectionArgs(java.lang.String itemId) {
        return new String[]{getLevel().getOrganisationId(), getUserId(), featureId, itemId};
    }

    protected final String getFeatureId() {
        return featureId;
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
