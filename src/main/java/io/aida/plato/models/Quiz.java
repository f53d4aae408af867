/*
 * Holds a quiz's answer text and its options, read from JSON as strings. hasContent reports
 * whether either one is present.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import app.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Quiz {
    private final String answerText;
    private final List<String> options;

    public Quiz(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // A missing options key gives an empty array, so the options list is never null.
        JSONArray opts = JsonHelper.INSTANCE.getArrayOrEmpty(json, "options");
        options = new ArrayList();

        int count = opts.length();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                try {
                    // Each option is stored through toString, so a number or nested object becomes
                    // its text. An index that get rejects with JSONException is skipped.
                    options.add(opts.get(i).toString());
                } catch (JSONException e) {}
            }
        }
        // May be null when answer_text is absent.
        answerText = JsonHelper.INSTANCE.getStringOrNull(json, "answer_text");
    }

    public final String getAnswerText() {
        return answerText;
    }

    public final List<String> getOptions() {
        return options;
    }

    public final boolean hasContent() {
        // True when the answer text passes isNotEmpty or at least one option exists. A quiz with
        // no answer and no options gives false.
        if (StringUtils.isNotEmpty(answerText) || options.size() > 0) {
            return true;
        }
        return false;
    }


}
