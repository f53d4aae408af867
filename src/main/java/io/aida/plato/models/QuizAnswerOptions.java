/*
 * Holds a quiz answer parsed from JSON: the chosen option strings and an optional free text. Each
 * element of "options" is turned into text with toString, so a number 3 becomes "3". Missing
 * options give an empty list, and a missing answer_text gives null.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuizAnswerOptions {
    private final String answerText;
    private final List<String> options;

    public final String getAnswerText() {
        return this.answerText;
    }

    /**
     * Returns the list itself, so a caller that changes it changes this answer's options.
     */
    public final List<String> getOptions() {
        return this.options;
    }

    public QuizAnswerOptions(JSONObject json) {
        Intrinsics.checkNotNullParameter(json, "json");

        JSONArray list = JsonHelper.INSTANCE.getArrayOrEmpty(json, "options");
        this.options = new ArrayList<>();

        int size = list.length();
        if (size > 0) {
            int i = 0;

            do {
                int index = i;
                ++i;

                // An element whose read throws JSONException is dropped silently, so the list may
                // be shorter than the JSON array.
                try {
                    this.options.add(list.get(index).toString());
                } catch (JSONException e) {}
            } while(i < size);
        }

        this.answerText = JsonHelper.INSTANCE.getStringOrNull(json, "answer_text");
    }

    /** The chosen options and the typed text under the names the quiz screens read them by. */
    public final List<String> getValues() {
        return getOptions();
    }

    public final String getText() {
        return getAnswerText();
    }
}
