/*
 * BadgeList turns a JSON array of badge objects into a ComparableArrayList of Badge, keeping the
 * array order.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BadgeList extends ComparableArrayList<Badge> {
    public BadgeList() {
    }

    @Override
    public ComparableArrayList<Badge> copyEmpty() {
        // Returns a new BadgeList filled with every badge of this one, in the same order.
        BadgeList b = new BadgeList();
        b.addAll(this);
        return b;
    }

    public BadgeList(JSONArray badge) {
        Intrinsics.checkNotNullParameter(badge, "badge");
        int i = 0;
        int length = badge.length();
        // The length check guards the do-while, which would otherwise run once; an empty array
        // gives an empty list, and a null from getObjectAt makes checkNotNull throw.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(badge, i);
                Intrinsics.checkNotNull(obj);
                add(new Badge(obj));
                i = next;
            } while (i < length);
        }
    }
}
