/*
 * Turns a JSON array of objects into JobItem entries, building one entry per element in array
 * order. The no-argument constructor gives an empty list to fill later.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JobItem entries (job logs) kept in the same order as the JSON array. The named methods forward to
 * ArrayList.
 */
public final class AnnotationList extends ArrayList<JobItem> {
    public AnnotationList(){
        super();
    }
    /**
     * Reads the array once by index. An empty array leaves the list empty without touching
     * JsonHelper.
     */
    public AnnotationList(JSONArray notes) {
        Intrinsics.checkNotNullParameter(notes, "notes");
        int count = notes.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(notes, i);
                // If getObjectAt returns null for an element, checkNotNull throws, so the whole
                // constructor fails instead of skipping that element.
                Intrinsics.checkNotNull(json);
                JobItem item = new JobItem(json);
                add(item);
            }
        }
    }
    public boolean containsAnnotation(JobItem element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfAnnotation(JobItem element) {
        return super.indexOf(element);
    }
    public int lastIndexOfAnnotation(JobItem element) {
        return super.lastIndexOf(element);
    }
    /**
     * Removes only the first equal entry. Returns false and leaves the list unchanged when nothing
     * matches.
     */
    public boolean removeAnnotation(JobItem element) {
        return super.remove(element);
    }
}
