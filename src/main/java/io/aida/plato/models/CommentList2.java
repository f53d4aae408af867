/*
 * Holds GroupRule entries parsed from a JSON array and filters them by visibility to a given
 * User2. The Object-typed contains, indexOf, lastIndexOf and remove return false or -1 for any
 * argument that is not a GroupRule, and otherwise forward to typed methods that call the ArrayList
 * versions. size goes through getCount in the same way.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class CommentList2 extends ArrayList<GroupRule> {
    public CommentList2(JSONArray comments) {
        super();
        Intrinsics.checkNotNullParameter(comments, "post");
        int length = comments.length();
        // Each array element must be a JSON object; a null from getObjectAt makes checkNotNull
        // throw and ends construction.
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(comments, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new GroupRule(obj));
            } while (i < length);
        }
    }

    public CommentList2() {
        super();
    }

    public boolean containsComment(GroupRule obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof GroupRule)) {
            return false;
        }
        return containsComment((GroupRule) obj);
    }

    /**
     * Builds a new list of only the entries whose isVisibleTo returns true for currentUser,
     * keeping their order. The original list is left unchanged.
     */
    public final CommentList2 filterByUser(User2 currentUser) {
        Intrinsics.checkNotNullParameter(currentUser, "currentUser");
        CommentList2 comments = new CommentList2();
        for (GroupRule c : this) {
            if (c.isVisibleTo(currentUser)) {
                comments.add(c);
            }
        }
        return comments;
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfComment(GroupRule obj) {
        return super.indexOf(obj);
    }

    /**
     * Returns true at the first entry visible to currentUser. An empty list, or one with no
     * visible entry, gives false. It uses the same test as filterByUser, so it is true exactly
     * when that filter would return a non-empty list.
     */
    public final boolean hasCommentByUser(User2 currentUser) {
        Intrinsics.checkNotNullParameter(currentUser, "currentUser");
        boolean childFound = false;
        for (GroupRule comment : this) {
            if (comment.isVisibleTo(currentUser)) {
                childFound = true;
                break;
            }
        }
        return childFound;
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof GroupRule)) {
            return -1;
        }
        return indexOfComment((GroupRule) obj);
    }

    public int lastIndexOfComment(GroupRule obj) {
        return super.lastIndexOf(obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof GroupRule)) {
            return -1;
        }
        return lastIndexOfComment((GroupRule) obj);
    }

    public boolean removeComment(GroupRule obj) {
        return super.remove(obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof GroupRule)) {
            return false;
        }
        return removeComment((GroupRule) obj);
    }

    /**
     * getCount calls super.size rather than size, which keeps this override from calling itself.
     */
    public final int size() {
        return getCount();
    }
}
