/*
 * Opens one shared SQLite database whose schema version is the number of statement groups in
 * SqlSchema.statements(), each group being one migration step. A new database runs every group
 * from 0, and an upgrade runs only groups oldVersion to newVersion - 1. For example, with three
 * groups the version is 3, and upgrading from version 1 runs groups 1 and 2.
 */
package app.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper private constructor(
    context: Context
) : SQLiteOpenHelper(
    context,
    "carrot_db",
    null,
    version
) {

    override fun onCreate(db: SQLiteDatabase) {
        for (version in 0 until version) {
            executeStatements(db, version)
        }
    }

    override fun onUpgrade(
        db: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        for (version in oldVersion until newVersion) {
            executeStatements(db, version)
        }
    }

    // Runs the SQL statements stored for the given schema step.
    private fun executeStatements(database: SQLiteDatabase, i: Int) {
        for (s in SqlSchema.statements()[i]) {
            database.execSQL(s)
        }
    }

    companion object {
        private val version = SqlSchema.statements().size
        @Volatile
        private var instance: DatabaseHelper? = null
        private val lock = Object()

        fun get(context: Context): DatabaseHelper {
            // The volatile field lets this read skip the lock once an instance exists; the second
            // null check inside the lock stops two threads from each building a helper.
            if (instance != null) return instance!!

            synchronized(lock) {
                instance = instance ?: DatabaseHelper(context)
            }

            return instance!!
        }
    }
}
