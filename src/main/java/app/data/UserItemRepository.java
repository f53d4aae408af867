/*
 * Keeps one row per organisation, user and item id, where the item id is the model's display text.
 * Each row holds the item's JSON and a dirty flag marking changes not yet synced. save upserts by
 * that key, and reads rebuild models through buildEntity, which copies the row id into the
 * timestamp and the dirty flag into the selected state. getDirty and markSynced let a sync step
 * find unsynced items and clear them afterwards. Subclasses narrow the key by overriding the
 * selection, argument and column methods together, and can add columns through putValues.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.config.OrganisationLevel;

import io.aida.plato.models.TimestampedModel;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class UserItemRepository<T extends TimestampedModel> extends DatabaseRepository {

    private final OrganisationLevel level;
    private final String userId;

    public UserItemRepository(Context context, final OrganisationLevel level, String userId) {
        super(context);
        this.level = level;
        this.userId = userId;
    }

    /**
     * Used by save to choose between update and insert.
     */
    private final boolean itemExists(String itemId) {
        java.lang.String selection = getItemSelection();
        java.lang.String[] selectionArgs = this.getItemSelectionArgs(itemId);
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * The row id goes into the model's timestamp and dirty 1 becomes selected true, so the
     * selected state shows whether the row is still unsynced. For example, id 12 with dirty 1
     * yields timestamp 12 and selected true.
     */
    public final T buildEntity(long id, int dirty, String json) {
        T entity = fromJson(json);
        entity.setTimestamp(id);
        entity.setSelected(dirty == 1);
        return entity;
    }

    /**
     * Writes the item under its display text: an existing row with that key is updated in place,
     * otherwise a new row is inserted, so repeated saves of the same item keep a single row.
     * synced false stores dirty 1. Unlike UserFeatureListRepository.save, this does not set the
     * timestamp; it is filled only when the item is read back.
     */
    public final T save(T t, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", t.toString());
            values.put("user_id", userId);
            values.put("item_id", t.getDisplayText());
            values.put("dirty", synced ? 0 : 1);
            putValues(values);
            if (itemExists(t.getDisplayText())) {
                java.lang.String selection = getItemSelection();
                java.lang.String[] selectionArgs = getItemSelectionArgs(t.getDisplayText());
                getDatabase().update(getTableName(), values, selection, selectionArgs);
            } else {
                getDatabase().insert(getTableName(), null, values);
            }

            return t;
        } catch (Exception e) {
            // Failures are logged with the table and item, then rethrown unchecked.
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Removes the row keyed by the item's display text, whatever its dirty state.
     */
    public final void delete(T t) {
        java.lang.String selection = getItemSelection();
        java.lang.String[] selectionArgs = this.getItemSelectionArgs(t.getDisplayText());
        getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    /**
     * Returns null when no row matches and throws when more than one does. The finally block
     * closes the cursor even on the early return.
     */
    public final T getByItemId(String itemId) {
        java.lang.String selection = getItemSelection();
        java.lang.String[] selectionArgs = getItemSelectionArgs(itemId);
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);

        T result;
        try {
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            }

            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                java.lang.String json = cursor.getString(2);
                long id = cursor.getLong(0);
                // Index 3 is dirty both in getColumns and in the feature subclass's override.
                int dirty = cursor.getInt(3);
                result = buildEntity(id, dirty, json);
                return result;
            }

            result = null;
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Organisation and user only, with no dirty condition, so getAll lists synced and unsynced rows
     * alike.
     */
    protected java.lang.String getSelection() {
        String format = "%s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    /**
     * Returns an empty list, never null, when nothing matches. The key comes from the overridable
     * getSelection, so subclasses narrow the listing without changing this loop.
     */
    public final ArrayList<T> getAll() {
        java.lang.String selection = getSelection();
        java.lang.String[] selectionArgs = getSelectionArgs();
        ArrayList<T> res = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    java.lang.String jsonObject = cursor.getString(2);
                    long database_id = cursor.getLong(0);
                    int dirty = cursor.getInt(3);
                    res.add(buildEntity(database_id, dirty, jsonObject));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    protected java.lang.String[] getSelectionArgs() {
        return new String[]{level.getOrganisationId(), userId};
    }

    protected java.lang.String[] getColumns() {
        return new String[]{"id", level.getOrganisationIdKey(), "value", "dirty", "user_id", "item_id"};
    }

    public final ArrayList<T> getDirty() {
        // The literal condition adds no placeholder, so getSelectionArgs still fits for any
        // subclass that overrides both methods together.
        java.lang.String selection = this.getSelection() + " and dirty=1";
        java.lang.String[] selectionArgs = this.getSelectionArgs();
        ArrayList<T> res = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    java.lang.String jsonObject = cursor.getString(2);
                    long database_id = cursor.getLong(0);
                    int dirty = cursor.getInt(3);
                    res.add(this.buildEntity(database_id, dirty, jsonObject));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    protected final OrganisationLevel getLevel() {
        return level;
    }

    protected final String getUserId() {
        return userId;
    }

    /**
     * Only rows still at dirty 1 are updated, so calling this on an already synced item changes
     * nothing.
     */
    public final void markSynced(T t) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        java.lang.String selection = getItemSelection() + " and dirty=1";
        java.lang.String[] selectionArgs = getItemSelectionArgs(t.getDisplayText());
        getDatabase().update(getTableName(), values, selection, selectionArgs);
    }

    protected java.lang.String getItemSelection() {
        String format = "%s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "item_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    protected java.lang.String[] getItemSelectionArgs(java.lang.String itemId) {
        return new String[]{level.getOrganisationId(), userId, itemId};
    }

    protected abstract String getTableName();

    protected abstract T fromJson(String json);

    /**
     * Hook for extra columns such as a feature id; the default adds none.
     */
    protected void putValues(ContentValues values) {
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
