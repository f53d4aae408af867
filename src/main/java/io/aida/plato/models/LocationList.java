/*
 * LocationList parses a JSON array of location objects into VerificationCode entries, one per
 * element in array order. Its contains, indexOf, lastIndexOf and remove overrides take any Object
 * but forward only VerificationCode arguments to the typed helpers, which call the ArrayList
 * versions; size reads through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList extends ArrayList<VerificationCode> {
    public LocationList(JSONArray locations) {
        Intrinsics.checkNotNullParameter(locations, "locations");
        int i = 0;
        int length = locations.length();
        // The guard keeps the do-while from running on an empty array, which gives an empty list;
        // a null object at any index makes checkNotNull throw.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(locations, i);
                Intrinsics.checkNotNull(obj);
                add(new VerificationCode(obj));
                i = next;
            } while (i < length);
        }
    }

    public boolean containsLocation(VerificationCode verificationCode) {
        return super.contains(verificationCode);
    }

    @Override
    public final boolean contains(Object o) {
        // Non-VerificationCode arguments, null included, return false with no search.
        if (!(o instanceof VerificationCode)) {
            return false;
        }
        return containsLocation((VerificationCode) o);
    }

    public int count() {
        return super.size();
    }

    public int indexOfLocation(VerificationCode verificationCode) {
        return super.indexOf(verificationCode);
    }

    public int lastIndexOfLocation(VerificationCode verificationCode) {
        return super.lastIndexOf(verificationCode);
    }

    public boolean removeLocation(VerificationCode verificationCode) {
        return super.remove(verificationCode);
    }

    @Override
    public final int indexOf(Object o) {
        // Other types give -1, the not-found value.
        if (!(o instanceof VerificationCode)) {
            return -1;
        }
        return indexOfLocation((VerificationCode) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof VerificationCode)) {
            return -1;
        }
        return lastIndexOfLocation((VerificationCode) o);
    }

    @Override
    public final boolean remove(Object o) {
        // Only the first equal entry is removed; other types return false.
        if (!(o instanceof VerificationCode)) {
            return false;
        }
        return removeLocation((VerificationCode) o);
    }

    @Override
    public final int size() {
        return count();
    }
}
