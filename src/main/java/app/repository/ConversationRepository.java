/*
 * Keeps one row per conversation for one user within one organisation level, in that level's
 * user_conversations table. The conversation JSON goes in value and a separate unread counter sits
 * beside it. A row is found by organisation id, user id and item_id, where item_id holds the
 * conversation's display text. getWhereClause and getWhereArgs build that three-part key for
 * exists, save, delete, setUnread and findByItemId. Reads rebuild a Conversation from value and
 * copy the unread column onto it.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.config.OrganisationLevel;
import app.data.DatabaseRepository;
import app.json.JsonHelper;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ConversationRepository extends DatabaseRepository {
    /**
     * Provides the organisation id column name, its value and the level-specific table name for
     * every query.
     */
    private final OrganisationLevel level;
    /**
     * Fixed at construction, so every read and write of this instance is limited to one user's
     * rows.
     */
    private final String userId;

    static {
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Checks the three-part key only by counting matches, without reading any column.
     */
    private final boolean exists(String itemId) {
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), getWhereClause(), getWhereArgs(itemId), null, null, null);
        boolean z = cursor.getCount() > 0;
        cursor.close();
        return z;
    }

    /**
     * Writes the organisation id, value, user_id and item_id but never unread. An update therefore
     * keeps the row's current unread count, and an insert does not set it.
     */
    public final Conversation save(Conversation conversation) {
        Intrinsics.checkNotNullParameter(conversation, "t");
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(this.level.getOrganisationIdKey(), this.level.getOrganisationId());
            contentValues.put("value", conversation.toString());
            contentValues.put("user_id", this.userId);
            // The display text is the key, so two conversations with the same display text share
            // and overwrite one row.
            contentValues.put("item_id", conversation.getDisplayText());
            if (exists(conversation.getDisplayText())) {
                getDatabase().update(getTableName(), contentValues, getWhereClause(), getWhereArgs(conversation.getDisplayText()));
            } else {
                getDatabase().insert(getTableName(), null, contentValues);
            }
            return conversation;
        } catch (Exception e) {
            // Any failure is logged with the table name and the conversation, then rethrown as an
            // unchecked RuntimeException with the original as its cause.
            Log.e("LevelFeatureRepository", "Error When Creating/Updating " + getTableName() + ' ' + conversation, e);
            throw new RuntimeException(e);
        }
    }

    public final void delete(Conversation conversation) {
        Intrinsics.checkNotNullParameter(conversation, "t");
        // Matches the same three-part key as save. If no row matches, nothing is removed and no
        // error is raised.
        getDatabase().delete(getTableName(), getWhereClause(), getWhereArgs(conversation.getDisplayText()));
    }

    public final Conversation findByItemId(String itemId) {
        Conversation conversation;
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Cursor cursor = getDatabase().query(getTableName(), getColumns(), getWhereClause(), getWhereArgs(itemId), null, null, null);
        try {
            // Returns null when there is no row, unlike a missing author, and throws only when the
            // key matches several rows. The finally block closes the cursor on every path.
            if (cursor.getCount() > 1) {
                throw new RuntimeException("More than one Entity With the same id found");
            } else if (cursor.getCount() != 1) {
                return null;
            } else {
                cursor.moveToFirst();
                // Indexes 2 and 5 are value and unread in getColumns order.
                String string = cursor.getString(2);
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                Intrinsics.checkNotNullExpressionValue(string, "json");
                conversation = new Conversation(jsonHelper.parseObject(string));
                conversation.setUnreadCount(cursor.getInt(5));
            }
            return conversation;
        } finally {
            cursor.close();
        }
    }

    // Only conversations with more than one participant or a last message are listed.
    public final ItemCatalog getAll() {
        // Filters on organisation and user only, so every item_id of this user is read.
        String selection = String.format("%s=? and %s=?", this.level.getOrganisationIdKey(), "user_id");
        String[] selectionArgs = {this.level.getOrganisationId(), this.userId};
        ItemCatalog catalog = new ItemCatalog();
        // Starts as null so the finally block closes the cursor only if the query returned one.
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), getColumns(), selection, selectionArgs, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The query has no ORDER BY, so the catalog follows the order in which the
                // database returns rows.
                while (!cursor.isAfterLast()) {
                    String string = cursor.getString(2);
                    Conversation conversation = new Conversation(JsonHelper.INSTANCE.parseObject(string));
                    // The unread counter comes from its own column, not from the stored JSON.
                    conversation.setUnreadCount(cursor.getInt(5));
                    if (conversation.getUsers().size() > 1 || conversation.getLastMessage() != null) {
                        catalog.add(conversation);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return catalog;
    }

    /**
     * Column order is fixed. findByItemId and getAll read value at index 2 and unread at index 5.
     */
    protected final String[] getColumns() {
        return new String[]{"id", this.level.getOrganisationIdKey(), "value", "user_id", "item_id", "unread"};
    }

    protected final String getTableName() {
        return this.level.getTableName("user_conversations");
    }

    /**
     * Changes only rows that already exist. For example, setUnread(c, 3) before save(c) does
     * nothing and creates no row.
     */
    public final void setUnread(Conversation conversation, int unread) {
        Intrinsics.checkNotNullParameter(conversation, "t");
        if (exists(conversation.getDisplayText())) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("unread", Integer.valueOf(unread));
            getDatabase().update(getTableName(), contentValues, getWhereClause(), getWhereArgs(conversation.getDisplayText()));
        }
    }

    protected final String getWhereClause() {
        // The placeholder order (organisation key, user_id, item_id) must match the array from
        // getWhereArgs.
        return String.format("%s=? and %s=? and %s=?", this.level.getOrganisationIdKey(), "user_id", "item_id");
    }

    protected final String[] getWhereArgs(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        return new String[]{this.level.getOrganisationId(), this.userId, itemId};
    }

    /**
     * The level and userId are checked for null and then fixed for the life of the repository.
     */
    public ConversationRepository(Context context, OrganisationLevel level, String userId) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(userId, "userId");
        this.level = level;
        this.userId = userId;
    }
}
