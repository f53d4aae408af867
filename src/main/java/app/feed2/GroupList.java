/*
 * Holds Group objects in an ArrayList, either copied from a collection or built by turning each
 * element of a JSON array into a Group. The Object-typed contains, indexOf, lastIndexOf and remove
 * overrides reject non-Group arguments before delegating to typed helpers, which call the
 * ArrayList versions. hasMatchingGroup compares the first group's id with the ids of audiences in
 * another list.
 */
package app.feed2;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.json.Json;

import io.aida.plato.models.Audience;
import io.aida.plato.models.GroupList3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupList extends ArrayList<Group> {

    public GroupList(Collection<Group> groups) {
        super(groups);
        Intrinsics.checkNotNullParameter(groups, "collection");
    }

    public boolean containsGroup(Group group) {
        return super.contains(group);
    }

    /**
     * Returns false for anything that is not a Group, including null, because instanceof is false
     * for null.
     */
    public final boolean contains(Object obj) {
        if (!(obj instanceof Group)) {
            return false;
        }
        return containsGroup((Group) obj);
    }

    public int indexOfGroup(Group group) {
        return super.indexOf(group);
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof Group)) {
            // -1 follows the ArrayList convention for an element that is absent.
            return -1;
        }
        return indexOfGroup((Group) obj);
    }

    public int lastIndexOfGroup(Group group) {
        return super.lastIndexOf(group);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Group)) {
            return -1;
        }
        return lastIndexOfGroup((Group) obj);
    }

    public boolean removeGroup(Group group) {
        return super.remove(group);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof Group)) {
            return false;
        }
        return removeGroup((Group) obj);
    }

    public int rawSize() {
        return super.size();
    }

    @Override
    public final int size() {
        return rawSize();
    }

    /**
     * Expects every array element to be a JSON object; an element that getObjectAt returns as null
     * fails the not-null check, and each Group then needs both name and id present.
     */
    public GroupList(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int startIndex = 0;
        int endIndex = post.length();
        // The guard skips the loop for an empty array; otherwise the loop runs once per index,
        // e.g. length 3 reads indices 0, 1 and 2 and stops when startIndex reaches 3.
        if (0 < endIndex) {
            while (true) {
                int i = startIndex;
                startIndex += 1;
                JSONObject object = Json.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(object);
                Group group = new Group(object);
                add(group);
                if (startIndex >= endIndex) {
                    break;
                }
            }
        }
    }

    // True when the first group of this list is among the given groups
    public final boolean hasMatchingGroup(GroupList3 groups) {
        Intrinsics.checkNotNullParameter(groups, "groups");
        // Stays false when either list is empty; only the group at index 0 is compared, never
        // later ones.
        boolean z = false;

        if (!isEmpty()) {
            Group primaryGroup = get(0);
            if (!groups.isEmpty()) {
                Iterator<Audience> iterator = groups.iterator();
                while (iterator.hasNext()) {
                    // Ids are compared with areEqual, which treats two nulls as equal; the loop
                    // stops at the first match.
                    if (Intrinsics.areEqual(((Audience)iterator.next()).getId(), primaryGroup.getId())) {
                        z = true;
                        break;
                    }
                }
            }
        }
        return z;

    }
}
