/*
 * Builds an alphabetical attendee list from a JSON array and groups it by the first character of
 * each full name. The constructor parses every element into an Attendee, sorts the list by full
 * name, then builds a map from first character to group number that getGroupIndex reads for a
 * given position. That map is correct only because the sort runs first. The Object-typed lookup
 * and removal methods reject non-Attendee arguments before delegating to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import json.JsonHelper;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList3 extends ArrayList<Attendee> {

    private final HashMap<Character, Long> indexByChar = new HashMap<>();

    public LocationList3(JSONArray locations) {
        super();
        Intrinsics.checkNotNullParameter(locations, "locations");
        new ArrayList();
        int len = locations.length();
        if (0 < len) {
            int i = 0;
            do {
                int next = i + 1;
                JSONObject object = JsonHelper.INSTANCE.getObjectAt(locations, i);
                // A null element makes checkNotNull throw, which aborts construction.
                Intrinsics.checkNotNull(object);
                Attendee event2 = new Attendee(object);
                add(event2);
                if (next >= len) {
                    break;
                }
                i = next;
            } while (true);
        }
        // Sorting brings names with the same first character together, which buildIndex relies on;
        // a list of zero or one entries needs no sort.
        if (size() > 1) {
            CollectionsKt.sortWith(this, new LocationComparator<>());
        }
        buildIndex();
    }

    // Gives each distinct first letter of the sorted names an increasing index.
    private final void buildIndex() {
        Iterator<Attendee> it = iterator();
        Long currentIndex = -1L;
        Character currentChar = null;
        char c = ' ';
        while (it.hasNext()) {
            c = it.next().getFullName().charAt(0);
            // Example: the sorted names Amy, Ann, Bob map 'A' to 0 and 'B' to 1. Because the
            // comparison is by character, 'a' and 'A' form separate groups.
            if (currentChar == null || ((int) c) != ((int) currentChar.charValue())) {
                currentChar = Character.valueOf(c);
                currentIndex = Long.valueOf(currentIndex + 1);
                getIndexMap().put(Character.valueOf(c), currentIndex);
            }
        }
    }

    /**
     * Returns false for non-Attendee arguments without searching.
     */
    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof Attendee)) {
            return false;
        }
        return containsAttendee((Attendee) o);
    }

    public boolean containsAttendee(Attendee attendee) {
        return super.contains(attendee);
    }

    /**
     * Looks up the group of the attendee at this position through its first character. The map
     * covers only names present at construction, so a later-added name with a new first letter
     * makes checkNotNull throw.
     */
    public final long getGroupIndex(int position) {
        char c = get(position).getFullName().charAt(0);
        Long l = indexByChar.get(Character.valueOf(c));
        Intrinsics.checkNotNull(l);
        Intrinsics.checkNotNullExpressionValue(l, "indexList[c]!!");
        return l.longValue();
    }

    public final HashMap<Character, Long> getIndexMap() {
        return indexByChar;
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof Attendee)) {
            return -1;
        }
        return indexOfAttendee((Attendee) o);
    }

    public int indexOfAttendee(Attendee attendee) {
        return super.indexOf(attendee);
    }

    public int lastIndexOfAttendee(Attendee attendee) {
        return super.lastIndexOf(attendee);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof Attendee)) {
            return -1;
        }
        return lastIndexOfAttendee((Attendee) o);
    }

    public boolean removeAttendee(Attendee attendee) {
        return super.remove(attendee);
    }

    /**
     * Only remove(Object) is overridden; removal by index still goes straight to ArrayList.
     */
    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof Attendee)) {
            return false;
        }
        return removeAttendee((Attendee) o);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
