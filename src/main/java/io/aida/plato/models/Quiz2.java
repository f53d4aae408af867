/*
 * Reads a quiz entry's option list and optional answer text from JSON. Each option is stored as
 * the string form of its array element, so a number 3 becomes "3".
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class Quiz2 {
    public Quiz2(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        JSONArray rawOptions = helper.getArrayOrEmpty(json, "options");
        options = new ArrayList<>();
        int length = rawOptions.length();
        if (length > 0) {
            int i = 0;
            do {
                int idx = i;
                i = idx + 1;
                // An element whose read throws JSONException is left out, so options can be
                // shorter than the array, and the indexes of later options shift down by one.
                try {
                    options.add(rawOptions.get(idx).toString());
                }
                catch (JSONException ignored) {
                }

            } while (i < length);
        }
        // Null when answer_text is absent; value returns this same field.
        answerText = helper.getStringOrNull(json, "answer_text");
    }

    private final List<String> options;
    private final String answerText;

    public final List<String> getOptions() {
        return options;
    }

    public final String getAnswerText() {
        return answerText;
    }

    /** The typed answer, as the assessment screens read it back into the answer field. */
    public final String value() {
        return answerText;
    }
}
