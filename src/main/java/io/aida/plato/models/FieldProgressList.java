/*
 * Holds FieldProgress entries, either parsed from a JSON array or built empty, and derives
 * filled-in copies of them for one period. buildWithConfiguration does not modify this list. It
 * copies each entry, fills the copy's maximum from the period's "targets", its total from
 * "acheivements" and its per-job-field counts from "breakdown", and looks each one up by the
 * entry's field id. summarize reaches the same path by wrapping a targets-and-achievements holder
 * in a Period. The lookups that take an Object act only on FieldProgress arguments and return
 * false or -1 for anything else.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonHelper;

public final class FieldProgressList extends ArrayList<FieldProgress> {
    public FieldProgressList() {
    }

    public boolean containsItem(FieldProgress fieldProgress) {
        return super.contains(fieldProgress);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof FieldProgress) {
            return containsItem((FieldProgress) obj);
        }
        return false;
    }

    /**
     * Linear scan that returns the first entry whose field id equals the argument, or null when
     * none does; a null argument matches an entry with a null field id.
     */
    public final FieldProgress findByFieldId(String fieldId) {
        Iterator<FieldProgress> it = iterator();
        while (true) {
            if (it.hasNext()) {
                FieldProgress next = it.next();
                if (Objects.equals(next.getFieldId(), fieldId)) {
                    return next;
                }
            } else {
                return null;
            }
        }
    }

    public int count() {
        return super.size();
    }

    public final FieldProgressList buildWithConfiguration(Period period, JobModel jobModel) {
        FieldProgressList fieldProgressList = new FieldProgressList();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // A missing period or period JSON is read as an empty object
        JSONObject periodForTargets = period != null ? period.getPeriod() : null;
        JSONObject targets = jsonHelper.getObjectOr(periodForTargets != null ? periodForTargets : new JSONObject(), "targets", new JSONObject());
        // Each of the three sections falls back to an empty object on its own, so a period that
        // lacks only "breakdown" still gets its targets and achievements applied.
        JSONObject periodForAchievements = period != null ? period.getPeriod() : null;
        JSONObject achievements = jsonHelper.getObjectOr(periodForAchievements != null ? periodForAchievements : new JSONObject(), "acheivements", new JSONObject());
        JSONObject periodForBreakdown = period != null ? period.getPeriod() : null;
        JSONObject breakdowns = jsonHelper.getObjectOr(periodForBreakdown != null ? periodForBreakdown : new JSONObject(), "breakdown", new JSONObject());
        for (FieldProgress fieldProgress : this) {
            // Rebuilding from the entry's JSON string gives a new FieldProgress, so the setters
            // below act on the copy, not on the entry held in this list.
            FieldProgress progress = new FieldProgress(jsonHelper.parseObject(fieldProgress.toString()));
            // A field id absent from targets or achievements leaves that value null. For example,
            // targets {"f1": 10} and achievements {"f1": 4} give field f1 a maximum of 10 and a
            // total of 4.
            progress.setMaxValue(jsonHelper.getDoubleOrNull(targets, progress.getFieldId()));
            progress.setTotal(jsonHelper.getDoubleOrNull(achievements, progress.getFieldId()));
            JSONObject fieldBreakdowns = jsonHelper.getObjectOr(breakdowns, progress.getFieldId(), new JSONObject());
            // Each key of a field's breakdown is looked up as an additional job field id; its
            // value maps type keys to counts.
            Iterator<String> keys = fieldBreakdowns.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // jobModel is dereferenced only inside this loop, so it must be non-null whenever
                // any field has breakdown keys.
                JobList2 additionalJobFields = jobModel.getAdditionalJobFields();
                JobField jobField = additionalJobFields.findById(key);
                JSONObject breakdownJson = jsonHelper.getObjectOr(fieldBreakdowns, key, new JSONObject());
                Map<String, Integer> counts = new HashMap<>();
                Iterator<String> countKeys = breakdownJson.keys();
                while (countKeys.hasNext()) {
                    String countKey = countKeys.next();
                    // A value that can't be read as an int is stored as 0. For example, {"done":
                    // 3, "open": 2} becomes the map done→3, open→2.
                    counts.put(countKey, Integer.valueOf(jsonHelper.getIntOr(breakdownJson, countKey, 0)));
                }
                // A breakdown key that matches no additional job field is dropped, even though its
                // counts were already parsed.
                if (jobField != null) {
                    ((Map) progress.getCountsByType()).put(jobField, counts);
                }
            }
            fieldProgressList.add(progress);
        }
        return fieldProgressList;
    }

    /**
     * One progress entry per field from a user's targets_and_achievements (the period object of the subordinates'
     * list: "targets", "acheivements", "breakdown"), as buildWithConfiguration reads a fetched period.
     */
    public final FieldProgressList summarize(TargetsAndAchievementsHolder targetsAndAchievements, JobModel jobModel) {
        // The holder is serialized and reparsed so that it can be wrapped in a Period and take the
        // same path as a fetched period.
        return buildWithConfiguration(new Period(JsonHelper.INSTANCE.parseObject(targetsAndAchievements.toString())), jobModel);
    }

    public int indexOfItem(FieldProgress fieldProgress) {
        return super.indexOf(fieldProgress);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof FieldProgress) {
            return indexOfItem((FieldProgress) obj);
        }
        return -1;
    }

    public int lastIndexOfItem(FieldProgress fieldProgress) {
        return super.lastIndexOf(fieldProgress);
    }

    public boolean removeItem(FieldProgress fieldProgress) {
        return super.remove(fieldProgress);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof FieldProgress) {
            return lastIndexOfItem((FieldProgress) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof FieldProgress) {
            return removeItem((FieldProgress) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Elements are added in array order; a null element throws NullPointerException and aborts
     * construction.
     */
    public FieldProgressList(JSONArray item) {
        super();
        int length = item.length();
        if (length > 0) {
            int i = 0;
            do {
                int nextIndex = i + 1;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(item, i);
                Objects.requireNonNull(objectAt);
                add(new FieldProgress(objectAt));
                i = nextIndex;
            } while (i < length);
        }
    }
}
