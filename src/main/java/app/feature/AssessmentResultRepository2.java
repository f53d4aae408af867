/*
 * Syncs the question ids of a single assessment. The local store is keyed by two values: the
 * attendee identity that PreferenceStore gives for the level, and the assessment id. The resource
 * URL points at that assessment's results. submitQuestionIds turns ids into a JSON array string
 * and feeds it to the inherited parseJson, and getQuestionIds returns readAll.
 */
package app.feature;

import android.content.Context;

import app.repository.UserAssessmentQuestionsRepository;

import app.sync.SyncRepository;

import app.json.JsonArrayBuilder;

import io.aida.plato.models.StringList2;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public final class AssessmentResultRepository2 extends SyncRepository<StringList2> {
    private final String assessmentId;

    public AssessmentResultRepository2(Context context, String featureId, OrganisationLevel level, String assessmentId) {
        super(context, featureId, level, new UserAssessmentQuestionsRepository(context, featureId, level, PreferenceStore.instance.getAttendeeIdentity(context, level), assessmentId));
        this.assessmentId = assessmentId;
    }

    @Override
    protected String getResourcePath() {
        OrganisationLevel level = getLevel();
        String endpoint = getEndpoint();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // With assessmentId "a1" the path is "/assessments/a1/assessment_results", with the
        // leading slash kept. featureJsonUrl then places it under the value of getEndpoint().
        String format = String.format("/assessments/%s/assessment_results", Arrays.copyOf(new Object[]{assessmentId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(endpoint, format);
    }

    public final void submitQuestionIds(List<String> questionIds) {
        Intrinsics.checkNotNullParameter(questionIds, "questionIds");
        JsonArrayBuilder questionIdsJson = new JsonArrayBuilder();
        for (String questionId : questionIds) {
            questionIdsJson.addString(questionId);
        }
        String jsonStr = questionIdsJson.build().toString();
        Intrinsics.checkNotNullExpressionValue(jsonStr, "questionIdsJson.build().toString()");
        // No request is sent here; the JSON text goes straight to parseJson.
        parseJson(jsonStr);
    }

    /** The question ids stored for this assessment (empty before the first opening). */
    public final StringList2 getQuestionIds() {
        return readAll();
    }
}
