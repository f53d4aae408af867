/*
 * Parses a JSON array into an ordered list of FeedbackScore, one per element in array order.
 * Object-typed contains, indexOf, lastIndexOf and remove return false or -1 for any argument that
 * is not a FeedbackScore, null included, and otherwise forward to typed methods backed by
 * ArrayList. size goes through getCount.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class SpeakerList extends ArrayList<FeedbackScore> {
    public SpeakerList(JSONArray list) {
        super();
        Intrinsics.checkNotNullParameter(list, "list");
        int length = list.length();
        // The guard keeps the do-while from reading index 0 of an empty array. Each element must
        // be a JSON object or checkNotNull throws.
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(list, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new FeedbackScore(obj));
            } while (i < length);
        }
    }

    public boolean containsSpeaker(FeedbackScore obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof FeedbackScore)) {
            return false;
        }
        return containsSpeaker((FeedbackScore) obj);
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfSpeaker(FeedbackScore obj) {
        return super.indexOf(obj);
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof FeedbackScore)) {
            return -1;
        }
        return indexOfSpeaker((FeedbackScore) obj);
    }

    public int lastIndexOfSpeaker(FeedbackScore obj) {
        return super.lastIndexOf(obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof FeedbackScore)) {
            return -1;
        }
        return lastIndexOfSpeaker((FeedbackScore) obj);
    }

    public boolean removeSpeaker(FeedbackScore obj) {
        return super.remove(obj);
    }

    /**
     * Removes only the first equal entry, as ArrayList.remove does, and returns false when no
     * entry matches.
     */
    public final boolean remove(Object obj) {
        if (!(obj instanceof FeedbackScore)) {
            return false;
        }
        return removeSpeaker((FeedbackScore) obj);
    }

    /**
     * getCount reads super.size, so this override does not recurse.
     */
    public final int size() {
        return getCount();
    }
}
