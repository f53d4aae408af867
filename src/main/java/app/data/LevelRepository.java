/*
 * Keeps a single JSON document per key in a SQLite table and maps it to a typed object.
 * getSelection and getSelectionArgs choose the key, and subclasses narrow it. save, exists and
 * load all run through that pair, so a subclass that overrides one must override the other to keep
 * placeholder and argument counts equal. Subclasses supply the table, the JSON parser and a
 * default object that stands in when no row exists or parsing fails, and putValues lets them add
 * key columns to each written row.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import app.config.OrganisationLevel;

import io.sentry.Sentry;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LevelRepository<T> extends DatabaseRepository {

    private final OrganisationLevel level;

    protected LevelRepository(Context context, OrganisationLevel level) {
        super(context);
        this.level = level;
    }

    /**
     * Upserts by the current key, with exists deciding between update and insert. The raw json
     * string is what gets stored. The returned object comes from parse, which falls back to
     * createDefault instead of throwing on malformed input.
     */
    public final T save(String json) {
        try {
            T t = parse(json);
            ContentValues values = new ContentValues();
            values.put(level.getOrganisationIdKey(), level.getOrganisationId());
            values.put("value", json);

            putValues(values);

            if (exists()) {
                java.lang.String selection = getSelection();
                java.lang.String[] selectionArgs = getSelectionArgs();
                getDatabase().update(getTableName(), values, selection, selectionArgs);
            } else {
                getDatabase().insert(getTableName(), null, values);
            }

            return t;
        } catch (Exception e) {
            // Database errors are logged with the table and json, then rethrown unchecked.
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + " " + json, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches on the organisation column only, so in subclasses with narrower keys it removes
     * every feature or item row of the organisation in that table.
     */
    public final void deleteByLevel() {
        String format = "%s=?";
        Object[] columns = new Object[]{level.getOrganisationIdKey()};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        String selection = String.format(format, formatArgs);
        java.lang.String[] selectionArgs = {level.getOrganisationId()};
        getDatabase().delete(getTableName(), selection, selectionArgs);
    }

    public final boolean exists() {
        java.lang.String selection = getSelection();
        java.lang.String[] selectionArgs = getSelectionArgs();
        // Counts rows with a SQL count instead of loading them.
        long count = DatabaseUtils.queryNumEntries(getDatabase(), getTableName(), selection, selectionArgs);
        return count > 0L;
    }

    /**
     * Returns the parsed value of the one matching row, createDefault when none match, and throws
     * when two or more match. The cursor is closed in every case, including the throw.
     */
    public final T load() {
        java.lang.String selection = getSelection();
        java.lang.String[] selectionArgs = getSelectionArgs();
        Cursor cursor = null;

        T result;
        try {
            cursor = getDatabase().query(getTableName(), getColumns(level), selection, selectionArgs, null, null, null);

            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Index 2 is value in this class's columns and in each override, so any override
                // of getColumns must keep it there.
                java.lang.String json = cursor.getString(2);
                result = this.parse(json);
            } else {
                result = this.createDefault();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    protected String[] getColumns(OrganisationLevel level) {
        return new String[]{"id", level.getOrganisationIdKey(), "value"};
    }

    protected final OrganisationLevel getLevel() {
        return level;
    }

    /**
     * Bad JSON never throws here: the failure is sent to Sentry and the default object is returned
     * in its place.
     */
    public final T parse(String json) {
        T result;
        try {
            T t = fromJson(json);
            result = t;
        } catch (Exception e) {
            Sentry.captureException(e);
            result = createDefault();
        }
        return result;
    }

    protected java.lang.String getSelection() {
        java.lang.String format = "%s=?";
        Object[] columns = new Object[]{this.level.getOrganisationIdKey()};
        Object[] formatArgs = Arrays.copyOf(columns, columns.length);
        java.lang.String selection = String.format(format, formatArgs);
        return selection;
    }

    protected java.lang.String[] getSelectionArgs() {
        return new String[]{level.getOrganisationId()};
    }

    protected abstract String getTableName();

    protected abstract T createDefault();

    protected abstract T fromJson(String json);

    /**
     * Hook for extra key columns; the default adds none.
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
