/*
 * A list of MediaItem notes, either empty or built from a JSON array of objects in array order. It
 * adds named wrappers around ArrayList's search, size and removal methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteList extends ArrayList<MediaItem> {
    /**
     * Starts empty, to be filled with add.
     */
    public NoteList() {
    }

    /**
     * If getObjectAt returns null for any element, checkNotNull throws and construction stops.
     */
    public NoteList(JSONArray notes) {
        super();
        int length = notes.length();
        for (int i = 0; i < length; i++) {
            JSONObject note = JsonHelper.INSTANCE.getObjectAt(notes, i);
            Intrinsics.checkNotNull(note);
            this.add(new MediaItem(note));
        }
    }

    public boolean containsNote(MediaItem note) {
        return super.contains(note);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfNote(MediaItem note) {
        return super.indexOf(note);
    }

    public int lastIndexOfNote(MediaItem note) {
        return super.lastIndexOf(note);
    }

    public boolean removeNote(MediaItem note) {
        return super.remove(note);
    }
}
