/*
 * A list of JobIncentive built from a JSON array in array order. It adds named wrappers around
 * ArrayList's contains, size, index and removal methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JobIncentiveList extends ArrayList<JobIncentive> {
    /**
     * An empty array gives an empty list. A null element from getObjectAt throws, and any
     * exception from the JobIncentive constructor, such as a missing user, also aborts the whole
     * list.
     */
    public JobIncentiveList(JSONArray jsonArray) {
        super();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(jsonArray, i);
            Intrinsics.checkNotNull(item);
            this.add(new JobIncentive(item));
        }
    }

    public boolean containsIncentive(JobIncentive incentive) {
        return super.contains(incentive);
    }

    public int getSize() {
        return super.size();
    }

    /**
     * Matching uses JobIncentive.equals, so the result depends on how that type defines equality.
     */
    public int indexOfIncentive(JobIncentive incentive) {
        return super.indexOf(incentive);
    }

    public int lastIndexOfIncentive(JobIncentive incentive) {
        return super.lastIndexOf(incentive);
    }

    public boolean removeIncentive(JobIncentive incentive) {
        return super.remove(incentive);
    }
}
