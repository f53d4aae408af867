/*
 * A list of SurveyQuestion built from a JSON array and then sorted by the questions' natural
 * order, so positions refer to sorted order, not array order. Lookups match question ids exactly.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionList2 extends ArrayList<SurveyQuestion> {
    public final SurveyQuestion findQuestion(String questionId) {
        Intrinsics.checkNotNullParameter(questionId, "questionId");

        for (SurveyQuestion surveyQuestion : this) {
            if (Intrinsics.areEqual(surveyQuestion.getId(), questionId)) {
                return surveyQuestion;
            }
        }

        return null;
    }

    /**
     * Returns the position of the first question with this id, or 0 both when none matches and
     * when the list is empty. Example: ids [a, b, c] with "b" give 1, while "z" gives 0, the same
     * as a match on "a".
     */
    public final int indexOfQuestionId(String questionId) {
        Intrinsics.checkNotNullParameter(questionId, "questionId");

        int count = size();
        if (count <= 0) {
            return 0;
        } else {
            int i = 0;
            while (true) {
                int i1 = i;
                int i2 = i1 + 1;
                if (Intrinsics.areEqual((get(i1)).getId(), questionId)) {
                    return i1;
                }

                if (i2 >= count) {
                    return 0;
                }

                i = i2;
            }
        }
    }

    /**
     * Collects the ids of the first count questions in sorted order. A count of 0 or below gives
     * an empty list, and a count above size() throws IndexOutOfBoundsException from get.
     */
    public final StringList2 getQuestionIds(int count) {
        StringList2 ids = new StringList2();

        if (count > 0) {
            int i = 0;
            do {
                ids.add((get(i)).getId());
                ++i;
            } while (i < count);
        }

        return ids;
    }

    public QuestionList2(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");

        int count = post.length();
        if (count > 0) {
            int i = 0;
            do {
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(obj);
                this.add(new SurveyQuestion(obj));
                ++i;
            } while (i < count);
        }

        // Sorting requires SurveyQuestion to be Comparable. It runs once here, so entries added
        // later are not re-sorted.
        Collections.sort(this);
    }
}
