/*
 * Keeps a list of items per organisation, user and feature, one row per item. Each row holds the
 * item's JSON, an item id taken from getDisplayText and a dirty flag for unsynced changes. Unlike
 * UserItemRepository, save always inserts, so several rows can share an item id. update and
 * removeItem therefore address a row by item id and row id together, and that row id is handed
 * back to the item as its timestamp. Reads gather the matching rows into a JSON array, tagging
 * each element with its row id, and pass the array to the subclass's fromJson to build the list
 * type T.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.config.OrganisationLevel;
import app.json.JsonArrayBuilder;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import io.aida.plato.models.TimestampedModel;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.json.JSONObject;

public abstract class UserFeatureListRepository<I extends TimestampedModel, T extends ArrayList<I>> extends DatabaseRepository {

    /**
     * Together with userId and featureId, this field scopes every query and write in this class.
     */
    private final OrganisationLevel level;
    private final String userId;
    private final String featureId;

    public UserFeatureListRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context);
        this.level = level;
        this.userId = userId;
        this.featureId = featureId;
    }

    /**
     * Checks that the row with this row id also belongs to this organisation, user, feature and
     * item id. This means update and removeItem cannot touch a row of another scope just by its
     * id.
     */
    private final boolean existsWithId(String itemId, long id) {
        String format = "%s=? and %s=? and %s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        java.lang.String[] selectionArgs = new String[]{this.level.getOrganisationId(), userId, featureId, itemId, String.valueOf(id)};
            Cursor cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    /**
     * Always inserts a new row, even when one with the same item id exists. synced true stores
     * dirty 0, and false stores dirty 1, which marks the row for a later getDirty and markSynced.
     * The item's timestamp is overwritten with the new row id, which update and removeItem later
     * need.
     */
    public final I save(I t, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", t.toString());
            values.put("user_id", userId);
            values.put("item_id", t.getDisplayText());
            values.put("dirty", synced ? 0 : 1);
            this.putFeatureId(values);
            long id = this.getDatabase().insert(this.getTableName(), null, values);
            // insert returns -1 when the row could not be written. That case is raised as an error
            // and, like any other failure here, logged and rethrown wrapped in a RuntimeException.
            if (id != -1L) {
                t.setTimestamp(id);
                return t;
            } else {
                throw new RuntimeException("insert failed " + t);
            }
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Overwrites every column of the one row that matches both the item id and the given row id,
     * and throws when no such row exists. The dirty flag is reset from synced, so an update with
     * synced false marks the row for sync again.
     */
    public final I update(I t, long id, boolean synced) {
        try {
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", t.toString());
            values.put("user_id", userId);
            values.put("item_id", t.getDisplayText());
            values.put("dirty", synced ? 0 : 1);
            putFeatureId(values);

            // The item id checked is the current display text. If the item's display text changed
            // since it was saved, the lookup finds no row and the update throws.
            if (!existsWithId(t.getDisplayText(), id)) {
                throw new RuntimeException("item to update does not exist");
            } else {
                String format = "%s=? and %s=? and %s=? and %s=? and %s=?";
                Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id"};
                Object[] formatArgs = Arrays.copyOf(columns, columns.length);
                String formatted = String.format(format, formatArgs);
                java.lang.String[] args = new String[]{this.level.getOrganisationId(), userId, featureId, t.getDisplayText(), String.valueOf(id)};
                java.lang.String selection = formatted;
                java.lang.String[] selectionArgs = args;
                this.getDatabase().update(this.getTableName(), values, selection, selectionArgs);
                return t;
            }
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes exactly one row, found by item id and row id, after confirming it exists in this
     * scope, and returns the same item.
     */
    public final I removeItem(I t, long id) {
        try {
            if (!existsWithId(t.getDisplayText(), id)) {
                throw new RuntimeException("item to update doesn not exist");
            }

            String format = "%s=? and %s=? and %s=? and %s=? and %s=?";
            Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id", "item_id", "id"};
            Object[] formatArgs = Arrays.copyOf(columns, columns.length);
            String formatted = java.lang.String.format(format, formatArgs);
            java.lang.String[] args = new java.lang.String[]{this.level.getOrganisationId(), userId, featureId, t.getDisplayText(), String.valueOf(id)};
            java.lang.String selection = formatted;
            java.lang.String[] selectionArgs = args;
            this.getDatabase().delete(this.getTableName(), selection, selectionArgs);
            return t;
        } catch (Exception e) {
            Log.e("SMFIR", "Error When Creating/Updating " + this.getTableName() + " " + t, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns all rows sharing this item id as one list, or createEmpty when there are none. For
     * example, rows with ids 5 and 9 become a two-element array whose objects carry database_id 5
     * and 9 plus their dirty flags before fromJson sees it.
     */
    public final T getByItemId(String itemId) {
        java.lang.String selection = getItemSelection();
        java.lang.String[] selectionArgs = this.getItemSelectionArgs(itemId);
        Cursor cursor = null;

        T result;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return this.createEmpty();
            }

            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                java.lang.String jsonObject = cursor.getString(2);
                JSONObject object = JsonHelper.INSTANCE.parseObject(jsonObject);
                // Column 0 is id and column 6 is dirty in getColumns.
                object = new JsonObjectBuilder(object).putLong("database_id", cursor.getLong(0)).putInt("dirty", cursor.getInt(6)).build();
                jsonArrayBuilder.addObject(object);

                cursor.moveToNext();
            }

            String arrayString = jsonArrayBuilder.build().toString();
            result = fromJson(arrayString);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Lists every row of this organisation, user and feature regardless of dirty. Unlike
     * getByItemId, only database_id is added to each element, not dirty.
     */
    public final T getAll() {
        String format = "%s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        java.lang.String selection = String.format(format, formatArgs);
        java.lang.String[] selectionArgs = new String[]{this.level.getOrganisationId(), userId, featureId};
        Cursor cursor = null;

        T result;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return this.createEmpty();
            }

            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                java.lang.String jsonObject = cursor.getString(2);
                JSONObject object = JsonHelper.INSTANCE.parseObject(jsonObject);
                object = new JsonObjectBuilder(object).putLong("database_id", cursor.getLong(0)).build();
                jsonArrayBuilder.addObject(object);

                cursor.moveToNext();
            }

            String arrayString = jsonArrayBuilder.build().toString();
            result = this.fromJson(arrayString);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same as getAll, restricted to rows saved with synced false. The dirty=1 condition is a
     * literal, so the three arguments still line up with the three placeholders.
     */
    public final T getDirty() {
        String format = "%s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String formatted = String.format(format, formatArgs);
        java.lang.String selection = formatted + " and dirty=1";
        java.lang.String[] selectionArgs = new String[]{this.level.getOrganisationId(), userId, featureId};
        Cursor cursor = null;

        T result;
        try {
            cursor = this.getDatabase().query(this.getTableName(), this.getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return this.createEmpty();
            }

            JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                java.lang.String jsonObject = cursor.getString(2);
                JSONObject object = JsonHelper.INSTANCE.parseObject(jsonObject);
                object = new JsonObjectBuilder(object).putLong("database_id", cursor.getLong(0)).build();
                jsonArrayBuilder.addObject(object);

                cursor.moveToNext();
            }

            java.lang.String arrayString = jsonArrayBuilder.build().toString();
            result = this.fromJson(arrayString);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Column order here differs from UserItemRepository: dirty is last, at index 6, which is where
     * getByItemId reads it.
     */
    protected final java.lang.String[] getColumns() {
        return new java.lang.String[]{"id", level.getOrganisationIdKey(), "value", "feature_id", "user_id", "item_id", "dirty"};
    }

    protected final OrganisationLevel getLevel() {
        return level;
    }

    /**
     * Clears dirty on every unsynced row with this item's display text, since save may have
     * created several; rows already synced are left untouched.
     */
    public final void markSynced(I t) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        java.lang.String selection = (getItemSelection() + " and dirty=1");
        // Arguments follow getItemSelection's placeholder order, and the appended dirty condition
        // takes none.
        java.lang.String[] selectionArgs = new java.lang.String[]{level.getOrganisationId(), userId, featureId, t.getDisplayText()};
        getDatabase().update(getTableName(), values, selection, selectionArgs);
    }

    protected final void putFeatureId(ContentValues values) {
        values.put("feature_id", featureId);
    }

    protected final java.lang.String getItemSelection() {
        String format = "%s=? and %s=? and %s=? and %s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey(), "user_id", "feature_id", "item_id"};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        return selection;
    }

    protected final java.lang.String[] getItemSelectionArgs(java.lang.String itemId) {
        return new String[]{level.getOrganisationId(), userId, featureId, itemId};
    }

    protected abstract String getTableName();

    /**
     * Returned by each read when no row matches, instead of parsing an empty array.
     */
    protected abstract T createEmpty();

    public abstract T fromJson(String json);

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
