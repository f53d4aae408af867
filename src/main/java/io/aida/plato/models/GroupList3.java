/*
 * Wraps a list of Audience entries and answers two any-match questions over them: whether some
 * entry is allowed and whether some entry is restricted. The Object-typed lookups and remove
 * reject non-Audience arguments, null included, with -1 or false before forwarding to the typed
 * methods. size goes through getCount to the ArrayList count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

/**
 * List of Audience entries parsed in array order. An empty array gives an empty list.
 */
public final class GroupList3 extends ArrayList<Audience> {
    public GroupList3(JSONArray groups) {
        super();
        Intrinsics.checkNotNullParameter(groups, "groups");
        int length = groups.length();
        if (length > 0) {
            int j = 0;
            do {
                int i = j;
                j = i + 1;

                // Each element must be a JSON object; checkNotNull throws on a null from
                // getObjectAt.
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(groups, i);
                Intrinsics.checkNotNull(obj);
                super.add(new Audience(obj));
            } while (j < length);
        }
    }

    public boolean containsGroup(Audience obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof Audience)) {
            return false;
        }
        return containsGroup((Audience) obj);
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfGroup(Audience obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOfGroup(Audience obj) {
        return super.lastIndexOf(obj);
    }

    public boolean removeGroup(Audience obj) {
        return super.remove(obj);
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof Audience)) {
            return -1;
        }
        return indexOfGroup((Audience) obj);
    }

    /**
     * Stops at the first entry whose isAllowed is true and returns true; an empty list gives
     * false. For entries where only the last one is allowed, every entry is checked before
     * returning true.
     */
    public final boolean hasAnyActive() {
        boolean childFound = false;
        for (Audience group : this) {
            if (group.isAllowed()) {
                childFound = true;
                break;
            }
        }
        return childFound;
    }

    /**
     * Runs the same scan as hasAnyActive but tests isRestricted, so one list can make both methods
     * return true.
     */
    public final boolean hasAnyPending() {
        boolean childFound = false;
        for (Audience group : this) {
            if (group.isRestricted()) {
                childFound = true;
                break;
            }
        }
        return childFound;
    }

    /** hasAnyActive under the name the user profile calls: a group shows the assistant phone. */
    public final boolean showsAssistantPhone() {
        return hasAnyActive();
    }

    /** hasAnyPending under the name the user profile calls: a group lets others request a meeting. */
    public final boolean canRequestMeeting() {
        return hasAnyPending();
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Audience)) {
            return -1;
        }
        return lastIndexOfGroup((Audience) obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof Audience)) {
            return false;
        }
        return removeGroup((Audience) obj);
    }

    /**
     * getCount reads super.size, so this override does not call itself.
     */
    public final int size() {
        return getCount();
    }
}
