/*
 * Keeps one raw account JSON per author in the authors table and reads it back as an Account. save
 * parses the JSON, takes the account id from it, then asks hasAuthor whether a row with that
 * author_id exists, and updates that row or inserts a new one. findById expects exactly one
 * matching row and throws on zero or several. The column names are static constants shared by the
 * queries and by the columns array built in the static initializer.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.data.DatabaseRepository;
import app.json.JsonHelper;
import io.aida.plato.models.Account;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AuthorRepository extends DatabaseRepository {
    /**
     * Order is id, author_id, value, and findById relies on it by reading the JSON from index 2.
     */
    private static final String[] columns;
    private static final String idColumn = "id";
    private static final String tableName = "authors";
    private static final String authorIdColumn = "author_id";
    private static final String valueColumn = "value";

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Counts the rows whose author_id matches, using a bound parameter rather than splicing the id
     * into the SQL, and closes the cursor before returning.
     */
    private final boolean hasAuthor(String authorId) {
        boolean z = false;
        Cursor cursor = getDatabase().rawQuery("Select * from " + tableName + " where " + authorIdColumn + "=?", new String[]{authorId});
        if (cursor.getCount() > 0) {
            z = true;
        }
        cursor.close();
        return z;
    }

    /**
     * The JSON is parsed before anything is written, so malformed input fails in the Account or
     * JSONObject constructor and leaves the table untouched.
     */
    public final Account save(String userJson) {
        Intrinsics.checkNotNullParameter(userJson, "userJson");
        try {
            Account account = new Account(new JSONObject(userJson));
            ContentValues values = new ContentValues();
            String accountId = account.getId();
            values.put(authorIdColumn, accountId);
            values.put(valueColumn, userJson);
            if (hasAuthor(accountId)) {
                Log.d("AuthorsRepository", Intrinsics.stringPlus("Updating Author : ", accountId));
                // The update matches on author_id alone and rewrites both author_id and value, so
                // the row's id column stays as it was.
                getDatabase().update(tableName, values, Intrinsics.stringPlus(authorIdColumn, "=?"), new String[]{accountId});
                Log.d("AuthorsRepository", Intrinsics.stringPlus("Updated Author : ", accountId));
            } else {
                Log.d("AuthorsRepository", Intrinsics.stringPlus("Creating Author : ", accountId));
                getDatabase().insert(tableName, null, values);
                Log.d("AuthorsRepository", Intrinsics.stringPlus("Created Author : ", accountId));
            }
            return account;
        } catch (Exception e) {
            // Every failure, from parsing or from the database, is logged with the raw input and
            // rethrown as an unchecked RuntimeException that keeps the original as its cause.
            Log.e("AuthorsRepository", Intrinsics.stringPlus("Error When Creating/Updating Authors", userJson), e);
            throw new RuntimeException(e);
        }
    }

    public final Account findById(String authorId) {
        Intrinsics.checkNotNullParameter(authorId, "authorId");
        Cursor cursor = getDatabase().query(tableName, columns, String.format("%s=?", authorIdColumn), new String[]{authorId}, null, null, null);
        try {
            // More than one row and no row both end in an exception, and the finally block closes
            // the cursor on all three paths.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Author With the same id found");
            } else if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                // Index 2 is the value column in the columns order.
                String string = cursor.getString(2);
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(string, "json");
                return new Account(jsonHelper.parseObject(string));
            } else {
                throw new RuntimeException("Asking for unsaved author, Preferences and DB went out of Sync");
            }
        } finally {
            cursor.close();
        }
    }

    static {
        // Creates a Companion and discards it, then fills columns in the order findById expects.
        new Companion(null);
        String[] strArr = new String[3];
        strArr[0] = "id";
        strArr[1] = authorIdColumn;
        strArr[2] = valueColumn;
        columns = strArr;
    }

    public AuthorRepository(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }
}
