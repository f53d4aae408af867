/*
 * MentionedUserList parses a JSON array of mentioned-user objects into IndexRange entries, one per
 * element in array order. The Object-typed contains, indexOf, lastIndexOf and remove pass only
 * IndexRange arguments to typed helpers over the ArrayList versions, and size goes through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MentionedUserList extends ArrayList<IndexRange> {
    public MentionedUserList(JSONArray mentionedUsers) {
        Intrinsics.checkNotNullParameter(mentionedUsers, "mentionedUsers");
        int i = 0;
        int length = mentionedUsers.length();
        // The length check stops the do-while on an empty array, leaving the list empty; a null
        // object from getObjectAt makes checkNotNull throw and the constructor fail.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(mentionedUsers, i);
                Intrinsics.checkNotNull(obj);
                add(new IndexRange(obj));
                i = next;
            } while (i < length);
        }
    }

    public boolean containsMentionedUser(IndexRange indexRange) {
        return super.contains(indexRange);
    }

    @Override
    public final boolean contains(Object o) {
        // Anything that is not an IndexRange, null included, is reported absent without a search.
        if (!(o instanceof IndexRange)) {
            return false;
        }
        return containsMentionedUser((IndexRange) o);
    }

    public int count() {
        return super.size();
    }

    public int indexOfMentionedUser(IndexRange indexRange) {
        return super.indexOf(indexRange);
    }

    public int lastIndexOfMentionedUser(IndexRange indexRange) {
        return super.lastIndexOf(indexRange);
    }

    public boolean removeMentionedUser(IndexRange indexRange) {
        return super.remove(indexRange);
    }

    @Override
    public final int indexOf(Object o) {
        // Non-IndexRange arguments get -1, the not-found index.
        if (!(o instanceof IndexRange)) {
            return -1;
        }
        return indexOfMentionedUser((IndexRange) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof IndexRange)) {
            return -1;
        }
        return lastIndexOfMentionedUser((IndexRange) o);
    }

    @Override
    public final boolean remove(Object o) {
        // Removes only the first equal IndexRange; other types return false.
        if (!(o instanceof IndexRange)) {
            return false;
        }
        return removeMentionedUser((IndexRange) o);
    }

    @Override
    public final int size() {
        return count();
    }
}
