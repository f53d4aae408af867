/*
 * Stores one JSON value per organisation and feature id. It narrows LevelRepository's row key from
 * the organisation alone to the organisation plus feature_id, so save, load and exists in the base
 * class act on that single row. The table name comes from the level combined with the subclass's
 * entity name, and putValues writes feature_id into every saved row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;

import app.config.OrganisationLevel;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class FeatureRepository<T> extends LevelRepository<T> {

    private final String featureId;

    protected FeatureRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, level);
        this.featureId = featureId;
    }

    @Override
    protected String[] getColumns(OrganisationLevel level) {
        // Keeps value at index 2, where LevelRepository.load reads it.
        return new String[]{"id", level.getOrganisationIdKey(), "value", "feature_id"};
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName(getEntityName());
    }

    @Override
    protected void putValues(ContentValues values) {
        values.put("feature_id", featureId);
    }

    @Override
    protected java.lang.String getSelection() {
        // For an organisation key column k this yields "k=? and feature_id=?", and
        // getSelectionArgs fills the two placeholders in that order.
        String format = "%s=? and %s=?";
        Object[] columns = new Object[]{this.getLevel().getOrganisationIdKey(), "feature_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    @Override
    protected java.lang.String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), featureId};
    }

    protected abstract String getEntityName();

    /**
     * Deletes only this feature's rows, unlike deleteByLevel, which removes every row of the
     * organisation in the table.
     */
    public void deleteFeature() {
        java.lang.String selection = this.getSelection();
        java.lang.String[] selectionArgs = this.getSelectionArgs();
        this.getDatabase().delete(this.getTableName(), selection, selectionArgs);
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
