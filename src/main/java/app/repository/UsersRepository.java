/*
 * Reads and writes user records in the "users" table, one row per user id, with the raw JSON kept
 * in the "value" column. saveUser parses the JSON to find the id, then updates the existing row or
 * inserts a new one. loadUser expects exactly one row for the id and fails with a RuntimeException
 * for zero or several matches.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import app.data.DatabaseRepository;
import app.json.JsonHelper;
import io.aida.plato.models.User2;

import java.util.Arrays;

import org.json.JSONObject;

public final class UsersRepository extends DatabaseRepository {
    /**
     * Query projection; loadUser reads index 2, so "value" must stay third.
     */
    private static final String[] COLUMNS = {"id", "user_id", "value"};

    public UsersRepository(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    private final boolean userExists(String userId) {
        // Counts matching rows without loading them; any count above zero means the user already
        // has a row.
        return DatabaseUtils.queryNumEntries(getDatabase(), "users", "user_id=?", new String[]{userId}) > 0;
    }

    public final User2 loadUser(String userId) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("%s=?", Arrays.copyOf(new Object[]{"user_id"}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // The "users" table is queried for user_id equal to userId, with no grouping, filtering or
        // ordering.
        Cursor cursor = getDatabase().query("users", COLUMNS, format, new String[]{userId}, null, null, null);
        try {
            // Counts above one go straight to the outer throw; within this branch a count of
            // exactly one is parsed and zero throws.
            if (cursor.getCount() <= 1) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    JsonHelper jsonHelper = JsonHelper.INSTANCE;
                    // Column 2 is "value", the full JSON string saved by saveUser.
                    String json = cursor.getString(2);
                    Intrinsics.checkNotNullExpressionValue(json, "json");
                    JSONObject object = jsonHelper.parseObject(json);
                    return new User2(object);
                }
                throw new RuntimeException("Asking for unsaved user, Preferences and DB went out of Sync");
            }
            throw new RuntimeException("More than one User With the same id found");
        } finally {
            // Runs on every path, including both throws, so the cursor is always closed.
            cursor.close();
        }
    }

    public final User2 saveUser(String userJson) {
        Intrinsics.checkNotNullParameter(userJson, "userJson");
        try {
            // Parsing comes first because the row key is the id inside the JSON; invalid JSON
            // fails here, before anything is written.
            User2 user = new User2(new JSONObject(userJson));
            ContentValues contentValues = new ContentValues();
            String id = user.getId();
            contentValues.put("user_id", id);
            // The incoming string is stored as given, not re-serialised from the parsed User2.
            contentValues.put("value", userJson);
            // Turns save into an upsert: an existing row for the id is updated, otherwise a new
            // row is inserted, which keeps one row per id.
            if (userExists(id)) {
                getDatabase().update("users", contentValues, "user_id=?", new String[]{id});
            } else {
                getDatabase().insert("users", null, contentValues);
            }
            return user;
        } catch (Exception e) {
            // Logs the full JSON, appended to the message with no separator, then rethrows any
            // failure, a parse error included, wrapped in a RuntimeException.
            Log.e("UsersRepository", Intrinsics.stringPlus("Error When Creating/Updating Users", userJson), e);
            throw new RuntimeException(e);
        }
    }

    public static final class Constants {
        private Constants() {
        }
    }
}
