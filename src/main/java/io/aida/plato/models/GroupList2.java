/*
 * Builds Group2 objects from a JSON array in array order, or copies them from a collection. Adds
 * forwarding list helpers and a lookup of a group's name by its id.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupList2 extends ArrayList<Group2> {
    public GroupList2(){
        super();
    }
    public GroupList2(Collection<Group2> collection) {
        super(collection);
        // Runs after super(collection) because Java requires the super call first.
        Intrinsics.checkNotNullParameter(collection, "collection");
    }
    public GroupList2(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int count = post.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(post, i);
                // A null element object throws here and aborts the parse.
                Intrinsics.checkNotNull(json);
                Group2 item = new Group2(json);
                add(item);
            }
        }
    }
    public boolean containsGroup(Group2 element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfGroup(Group2 element) {
        return super.indexOf(element);
    }
    public int lastIndexOfGroup(Group2 element) {
        return super.lastIndexOf(element);
    }
    /**
     * Removes only the first equal group and returns false when none matches.
     */
    public boolean removeGroup(Group2 element) {
        return super.remove(element);
    }

    /**
     * Returns the name of the first group whose id equals the argument, or "" when none matches.
     * Because Group2 also defaults a missing name to "", callers cannot tell an unknown id from a
     * group with no name.
     */
    public final String getNameById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Group2 group : this) {
            if (Intrinsics.areEqual(group.getId(), id)) {
                return group.getName();
            }
        }

        return "";
    }
}
