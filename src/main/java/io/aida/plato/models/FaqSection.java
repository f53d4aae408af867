/*
 * Reads an FAQ section from JSON. Its tabs become a TabList tagged "faq", and its position is
 * returned as the rank that OrderedJsonEntity asks for.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class FaqSection extends OrderedJsonEntity<FaqSection> {
    private final TabList faqTabs;
    private final int position;

    public FaqSection(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        JsonHelper.INSTANCE.getStringOrNull(json, "identity");
        // A missing faq_tabs key gives an empty array, so faqTabs is never null.
        this.faqTabs = new TabList(
                JsonHelper.INSTANCE.getArrayOrEmpty(json, "faq_tabs"),
                "faq");
        // A missing position defaults to 0.
        this.position = JsonHelper.INSTANCE.getIntOr(json, "position", 0);
    }

    public final TabList getFaqTabs() {
        return faqTabs;
    }

    @Override
    public int getRank() {
        return position;
    }
}
