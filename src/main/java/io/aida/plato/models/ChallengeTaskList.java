/*
 * Turns a JSON array of objects into an ordered list of ChallengeTask, with one task per element
 * in array order.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;
import json.JsonHelper;

public final class ChallengeTaskList extends ComparableArrayList<ChallengeTask> {
    public ChallengeTaskList() {
        super();
    }

    public ChallengeTaskList(JSONArray challengeTasks) {
        super();
        Intrinsics.checkNotNullParameter(challengeTasks, "challengeTasks");
        int length = challengeTasks.length();
        // The length check keeps the do-while from running on an empty array. For length 3, _i
        // takes 0, 1 and 2, and each element must be an object or checkNotNull throws.
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(challengeTasks, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new ChallengeTask(obj));
            } while (i < length);
        }
    }

    @Override
    public ComparableArrayList<ChallengeTask> copyEmpty() {
        // Returns a new list holding all of this list's elements in order; the tasks themselves
        // are shared, not copied.
        ComparableArrayList<ChallengeTask> result = new ChallengeTaskList();
        result.addAll(this);
        return result;
    }
}
