/*
 * An ArrayList of SurveyAnswers parsed from a JSON array, one entry per element in order, that can
 * count how many entries are selected. The Object-typed contains, indexOf, lastIndexOf and remove
 * reject non-SurveyAnswers arguments with false or -1 before using the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList9 extends ArrayList<SurveyAnswers> {

    public PostList9() {
    }

    public boolean containsItem(SurveyAnswers item) {
        return super.contains(item);
    }

    public final boolean contains(Object o) {
        if (!(o instanceof SurveyAnswers)) {
            return false;
        }
        return containsItem((SurveyAnswers) o);
    }

    public int rawSize() {
        return super.size();
    }

    public int rawIndexOf(SurveyAnswers item) {
        return super.indexOf(item);
    }

    public int rawLastIndexOf(SurveyAnswers item) {
        return super.lastIndexOf(item);
    }

    public boolean rawRemove(SurveyAnswers item) {
        return super.remove(item);
    }

    public final int indexOf(Object o) {
        if (!(o instanceof SurveyAnswers)) {
            return -1;
        }
        return rawIndexOf((SurveyAnswers) o);
    }

    /**
     * Counts entries whose isSelected() is true; for example, three answers with two selected give
     * 2, and an empty list gives 0.
     */
    public final int countFlagged() {
        int flagged = 0;
        for (SurveyAnswers answers : this) {
            if (answers.isSelected()) {
                flagged++;

            }
        }
        return flagged;
    }

    public final int lastIndexOf(Object o) {
        if (!(o instanceof SurveyAnswers)) {
            return -1;
        }
        return rawLastIndexOf((SurveyAnswers) o);
    }

    public final boolean remove(Object o) {
        if (!(o instanceof SurveyAnswers)) {
            return false;
        }
        return rawRemove((SurveyAnswers) o);
    }

    public final int size() {
        return rawSize();
    }

    /**
     * An empty array gives an empty list. An element that getObjectAt does not return as an object
     * makes the not-null check throw.
     */
    public PostList9(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");

        int answersLength = post.length();

        if (0 < answersLength) {
            int j = 0;
            // The do-while visits indices 0 to length-1; the length guard keeps it from reading
            // index 0 of an empty array.
            do {

                int i = j;
                j = i + 1;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(objectAt);
                JSONObject ans = objectAt;
                add(new SurveyAnswers(ans));

            } while (j < answersLength);

        }
    }
}
