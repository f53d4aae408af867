/*
 * Stores the question list for one user and one assessment under the "user_assessment_questions"
 * entity. putValues adds assessment_id and user_id to each written row. getSelection and
 * getSelectionArgs match on the organisation key, feature_id, assessment_id and user_id, so rows
 * for different users or assessments under one feature stay apart. fromJson turns a stored JSON
 * array into a StringList2 holding each element's string form.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.StringList2;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

public final class UserAssessmentQuestionsRepository extends FeatureRepository<StringList2> {
    @NotNull
    private final String assessmentId;
    private final String userId;

    public UserAssessmentQuestionsRepository(@NotNull Context context, @NotNull String featureId, @NotNull OrganisationLevel level, String userId, @NotNull String assessmentId) {
        super(context, featureId, level);

         this.userId = userId;
        this.assessmentId = assessmentId;
    }

    @NotNull
    @Override
    protected String getEntityName() {
        return "user_assessment_questions";
    }

    @Override
    protected void putValues(@NotNull ContentValues values) {
        // Base keys are written first; the two extra columns scope the row to this assessment and
        // user.
        super.putValues(values);
        values.put("assessment_id", this.assessmentId);
        values.put("user_id", this.userId);
    }

    @NotNull
    @Override
    protected String getSelection() {
        // The four placeholders are filled in this order by getSelectionArgs, so a change to one
        // needs a matching change to the other.
        Object[] formatArgs = new Object[]{getLevel().getOrganisationIdKey(), "feature_id", "assessment_id", "user_id"};
        String format = String.format("%s=? and %s=? and %s=? and %s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        return format;
    }

    @NotNull
    @Override
    protected String[] getSelectionArgs() {
        return new String[]{getLevel().getOrganisationId(), getFeatureId(), this.assessmentId, this.userId};
    }

    @Override
    protected StringList2 createDefault() {

        return new StringList2();
    }


    @Override
    public StringList2 fromJson(@NotNull String json) {
        JSONArray array = JsonHelper.INSTANCE.parseArray(json);
        StringList2 qs = new StringList2();
        int size = array.length();
        // An empty array gives an empty list without entering the loop.
        if (size <= 0) return qs;
        int index = 0;
        while (true) {
            try {
                // Each element is added through toString, so [1,"a"] yields "1" and "a".
                qs.add(array.get(index).toString());
            } catch (JSONException e) {
            }
            // Increments first and stops once index reaches size, so the last index read is size -
            // 1.
            if ((index = index + 1) >= size) return qs;
        }

    }

    public static final class Companion {
        private Companion() {
        }
    }
}
