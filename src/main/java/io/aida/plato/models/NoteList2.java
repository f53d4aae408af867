/*
 * Parses a JSON array into Note objects in array order, or starts empty, and adds forwarding list
 * helpers.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteList2 extends ArrayList<Note> {

    public NoteList2(){
        super();
    }

    public NoteList2(JSONArray notes) {
        Intrinsics.checkNotNullParameter(notes, "notes");
        int count = notes.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(notes, i);
                // A null element object throws, so no null note enters the list.
                Intrinsics.checkNotNull(json);
                Note item = new Note(json);
                // Each Note also requires item_id, so one element without it fails the whole list.
                add(item);
            }
        }
    }
    public boolean containsNote(Note element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfNote(Note element) {
        return super.indexOf(element);
    }
    public int lastIndexOfNote(Note element) {
        return super.lastIndexOf(element);
    }
    /**
     * Removes the first equal note only; returns false when none matches.
     */
    public boolean removeNote(Note element) {
        return super.remove(element);
    }
}
