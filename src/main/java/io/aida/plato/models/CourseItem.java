/*
 * Models one course item whose 'kind' string decides which single payload it carries: a
 * presentation, an assessment or a survey. The constructor builds only the matching payload,
 * leaving the other two null, and marks the item inactive when the kind matches none of them.
 * position serves as the rank used for ordering, and the assessment and survey can be replaced
 * later through their setters.
 */
package io.aida.plato.models;
import json.JsonHelper;

import kotlin.text.StringsKt;
import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;
import app.util.StringUtils;

public final class CourseItem extends OrderedJsonEntity<CourseItem> {

    private final String kind;
    private Presentation presentation;
    private Assessment assessment;
    private Survey survey;
    private final int position;
    private boolean active;

    public CourseItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");
        JsonHelper helper = JsonHelper.INSTANCE;
        position = helper.getIntOr(json, "position", 0);
        // Starts true and is cleared only in the final else branch below.
        active = true;
        helper.getStringOrNull(json, "id");
        kind = helper.getStringOr(json, "kind", "");

        // Matching here ignores case, so 'Presentation' or 'PRESENTATION' also builds a
        // presentation. A missing sub-object gives the payload an empty JSON object instead of
        // skipping it.
        if (StringsKt.equals(kind, "presentation", true)) {
            JSONObject presentationJson = helper.getObjectOr(json, "presentation", new JSONObject());
            presentation = new Presentation(presentationJson);
        } else if (StringsKt.equals(kind, "assessment", true)) {
            JSONObject assessmentJson = helper.getObjectOr(json, "assessment", new JSONObject());
            assessment = new Assessment(assessmentJson);
        } else if (StringsKt.equals(kind, "survey", true)) {
            JSONObject surveyJson = helper.getObjectOr(json, "survey", new JSONObject());
            survey = new Survey(surveyJson);
        } else {
            // An unknown or empty kind (empty is the default when 'kind' is missing) builds no
            // payload, and isActive then reports false.
            active = false;
        }
    }

    @Override
    public int getRank() {
        return position;
    }

    public final Presentation getPresentation() {
        return presentation;
    }


    public final Assessment getAssessment() {
        return assessment;
    }

    public final void setAssessment(Assessment assessment) {
        this.assessment = assessment;
    }


    public final Survey getSurvey() {
        return survey;
    }

    public final void setSurvey(Survey survey) {
        this.survey = survey;
    }


    /**
     * Compares the stored kind exactly, case included, against 'presentation'.
     */
    public final boolean isPresentation() {
        return Intrinsics.areEqual(kind, "presentation");
    }


    public final boolean isAssessment() {
        return Intrinsics.areEqual(kind, "assessment");
    }


    public final boolean isSurvey() {
        return Intrinsics.areEqual(kind, "survey");
    }


    public final boolean isActive() {
        return active;
    }
}
