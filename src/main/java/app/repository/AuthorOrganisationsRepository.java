/*
 * Caches each author's organisations as raw JSON text in the "author_organisations" table, with
 * one row per author_id. saveOrganisations parses the JSON first, then updates the author's row if
 * hasAuthor finds one and inserts a new row otherwise. loadOrganisations queries by author_id and
 * rebuilds an OrganisationList from the value column. Column names are static fields set in the
 * static initializer, and the order of the columns array fixes the cursor index read on load.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.data.DatabaseRepository;
import app.json.JsonHelper;

import io.aida.plato.models.OrganisationList;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public final class AuthorOrganisationsRepository extends DatabaseRepository {
    private static final String tableName;
    private static final String idColumn;
    private static final String authorIdColumn;
    private static final String valueColumn;
    private static final String[] columns;

    public AuthorOrganisationsRepository(@NotNull Context context) {
        super(context);
    }

    /**
     * True when at least one row has this author_id; the cursor is closed before the result is
     * returned.
     */
    private final boolean hasAuthor(String authorId) {
        String query = "Select * from " + tableName + " where " + authorIdColumn + "=?";
        Cursor cursor = getDatabase().rawQuery(query, new String[]{authorId});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    @NotNull
    public final OrganisationList saveOrganisations(@NotNull String authorId, @NotNull String organisationsJson) {
        try {
            // Parsing happens before any write, so if it throws, the catch below rethrows and
            // nothing is stored.
            JSONArray jsonObject = JsonHelper.INSTANCE.parseArray(organisationsJson);
            OrganisationList organisations = new OrganisationList(jsonObject);
            ContentValues values = new ContentValues();
            String authorColumn = authorIdColumn;
            values.put(authorColumn, authorId);
            values.put(valueColumn, organisationsJson);
            // Check-then-write upsert: an existing author row is overwritten instead of
            // duplicated, which keeps the one-row-per-author rule that loadOrganisations enforces.
            if (this.hasAuthor(authorId)) {
                Log.d("AuthorsRepository", "Updating Author Organisations: " + authorId);
                getDatabase().update(tableName, values, authorColumn + "=?", new String[]{authorId});
                Log.d("AuthorsRepository", "Updated Author Organsiations: " + authorId);
            } else {
                Log.d("AuthorsRepository", "Creating Author : " + authorId);
                getDatabase().insert(tableName, null, values);
                Log.d("AuthorsRepository", "Created Author : " + authorId);
            }

            return organisations;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + organisationsJson, e);
            // Every failure, parse errors included, reaches callers as an unchecked
            // RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public final OrganisationList loadOrganisations(@NotNull String authorId) {
        Object[] formatArgs = new Object[]{authorIdColumn};
        // Builds "author_id=?"; the id itself is bound as a query argument.
        String format = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        Cursor cursor = getDatabase().query(tableName, columns, format, new String[]{authorId}, null, null, null);

        try {
            // Two or more rows for one author count as corrupt data, so this fails instead of
            // picking one.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Author Entry With the same id found");
            }

            // Zero rows means nothing is cached for this author, and an empty list is returned
            // instead of null.
            if (cursor.getCount() != 1) {
                return new OrganisationList();
            }

            cursor.moveToFirst();
            // Index 2 is value, because columns is ordered id, author_id, value.
            String json = cursor.getString(2);
            JSONArray jsonObject = JsonHelper.INSTANCE.parseArray(json);
            OrganisationList organizations = new OrganisationList(jsonObject);
            return organizations;
        } finally {
            // Closes the cursor on every path, including the early return and the throw.
            cursor.close();
        }
    }

    static {
        tableName = "author_organisations";
        idColumn = "id";
        authorIdColumn = "author_id";
        valueColumn = "value";
        // Order matters: loadOrganisations reads value by position 2 in this projection.
        columns = new String[]{idColumn, authorIdColumn, valueColumn};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
