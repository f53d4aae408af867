/*
 * Parses a chat conversation from JSON: title, mute and group flags, member users, an optional
 * exhibitor, an optional last message and a required id. getDisplayTitle builds the label through
 * findOtherUser, falling back from the title to the other member's name to the exhibitor's
 * company, and matchesFilter tests a search string against the title for groups or member names
 * otherwise. muted and unreadCount are the only mutable state; unreadCount is never read from JSON
 * and stays 0 until setUnreadCount is called.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONObject;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class Conversation extends TimestampedModel {
    private final boolean group;
    private final String id;
    private boolean muted;
    private final String title;
    private final Exhibitor exhibitor;
    private int unreadCount;
    private final UserList users;
    private final ConnectMessage lastMessage;

    public Conversation(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.title = jsonHelper.getStringOr(jsonObject, "title", "");
        this.muted = jsonHelper.getBooleanOr(jsonObject, "is_muted", false);
        this.group = jsonHelper.getBooleanOr(jsonObject, "is_group", false);
        this.users = new UserList(jsonHelper.getArrayOrEmpty(jsonObject, "users"));
        JSONObject objectOrNull = jsonHelper.getObjectOrNull(jsonObject, "exhibitor");
        Exhibitor exhibitor2 = null;
        // exhibitor ends up null when the JSON has no exhibitor object.
        Exhibitor exhibitor3 = objectOrNull == null ? null : new Exhibitor(objectOrNull);
        this.exhibitor = exhibitor3 == null ? exhibitor2 : exhibitor3;
        // The latest message ("last_message"), or null when the JSON has none.
        JSONObject lastMessageJson = jsonHelper.getObjectOrNull(jsonObject, "last_message");
        this.lastMessage = lastMessageJson == null ? null : new ConnectMessage(lastMessageJson);
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "id");
        // A missing id throws, so getId and getDisplayText never return null.
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
    }

    @Override
    public String getDisplayText() {
        return this.id;
    }

    /**
     * Returns the first member whose id differs from currentUserId, or null for an empty list or
     * one holding only the current user. In a group this is simply whichever other member comes
     * first.
     */
    public final User2 findOtherUser(String currentUserId) {
        Intrinsics.checkNotNullParameter(currentUserId, "currentUserId");
        Iterator<User2> it = this.users.iterator();
        while (it.hasNext()) {
            User2 next = it.next();
            if (!Intrinsics.areEqual(next.getId(), currentUserId)) {
                return next;
            }
        }
        return null;
    }

    public final String getDisplayTitle(String currentUserId) {
        String str;
        Intrinsics.checkNotNullParameter(currentUserId, "currentUserId");
        // A blank title such as "  " falls through to the other user's full name, then to the
        // exhibitor's company name, then to an empty string.
        if (!StringsKt.isBlank(this.title)) {
            return this.title;
        }
        if (findOtherUser(currentUserId) != null) {
            User2 findOtherUser = findOtherUser(currentUserId);
            Intrinsics.checkNotNull(findOtherUser);
            return findOtherUser.getFullName();
        }
        Exhibitor exhibitor2 = this.exhibitor;
        if (exhibitor2 == null) {
            str = "";
        } else {
            str = exhibitor2.getCompanyName();
        }
        return str;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Exhibitor getExhibitor() {
        return this.exhibitor;
    }

    public final int getUnreadCount() {
        return this.unreadCount;
    }

    public final ConnectMessage getLastMessage() {
        return this.lastMessage;
    }

    public final UserList getUsers() {
        return this.users;
    }

    public final boolean isGroup() {
        return this.group;
    }

    public final boolean isMuted() {
        return this.muted;
    }

    public final void setMuted(boolean z) {
        this.muted = z;
    }

    public final void setUnreadCount(int i) {
        this.unreadCount = i;
    }

    public final boolean matchesFilter(String filter) {
        String fullName;
        Intrinsics.checkNotNullParameter(filter, "filter");
        // Groups match on their title only; direct conversations match when any member's full name
        // contains the filter. Both comparisons ignore case, so "ann" matches "Joanne", and an
        // empty filter matches every group and every conversation with at least one user.
        if (this.group) {
            String str = this.title;
            String lowerCase = filter.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(lowerCase, "(this as java.lang.String).toLowerCase()");
            return StringsKt.contains(str, lowerCase, true);
        }
        UserList userList = this.users;
        if (userList instanceof Collection) {
            Collection collection = (Collection) userList;
            // No users means no name can match.
            if (collection.isEmpty()) {
                return false;
            }
        }
        Iterator<User2> it = userList.iterator();
        String lowerCase2;
        do {
            if (!it.hasNext()) {
                return false;
            }
            fullName = it.next().getFullName();
            lowerCase2 = filter.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(lowerCase2, "(this as java.lang.String).toLowerCase()");
        } while (!StringsKt.contains(fullName, lowerCase2, true));
        return true;
    }
}
