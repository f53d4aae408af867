/*
 * Base for the app's SQLite repositories. The constructor takes the writable database from
 * DatabaseHelper, and subclasses reach it through getDatabase. The public methods hand transaction
 * control straight to that database, so a caller begins a transaction, marks it successful, then
 * ends it.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.repository.DatabaseHelper;

public abstract class DatabaseRepository {

    private SQLiteDatabase database;

    protected DatabaseRepository(Context context) {
        DatabaseHelper db = DatabaseHelper.Companion.get(context);
        SQLiteDatabase writableDatabase = db.getWritableDatabase();
        this.database = writableDatabase;
    }

    public final void beginNonExclusiveTransaction() {
        database.beginTransactionNonExclusive();
    }

    public final void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Commits only if setTransactionSuccessful was called after the matching begin; otherwise the
     * transaction rolls back.
     */
    public final void endTransaction() {
        database.endTransaction();
    }

    protected final SQLiteDatabase getDatabase() {
        return database;
    }

    public final void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }
}
