/*
 * Keeps a user's assessment answers for one feature and syncs them with the server. The base
 * FeatureRepository is given a UserAssessmentAnswersRepository keyed by the attendee identity and
 * the feature id. Reads go through findItem, pushItem posts one completed answer set, and fetch
 * pulls all results and stores them as synced. Submission responses come back through
 * AssessmentSubmitCallback, which marks the sent answers synced before it reports success.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.UserAssessmentAnswersRepository
import app.sync.FeatureRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.models.Assessment2
import org.json.JSONObject
import java.net.HttpURLConnection

class AssessmentResultRepository(context: Context, featureId: String, level: OrganisationLevel) :
        FeatureRepository<Assessment2>(context, featureId, level, UserAssessmentAnswersRepository(context, level, PreferenceStore.getAttendeeIdentity(context, level), featureId)) {

    /**
     * Builds the per-assessment results path and resolves it against this feature; for itemId "42"
     * the path is /assessments/42/assessment_results before featureJsonUrl adds the feature part.
     */
    override fun endpointFor(itemId: String): String {
        val endpoint = String.format("/assessments/%s/assessment_results", itemId)
        return level.featureJsonUrl(featureId, endpoint)
    }

    /**
     * Returns the locally stored answers, or else a fresh Assessment2 with the given assessment_id
     * and an empty assessment_answers object. That placeholder is not stored, so callers get a
     * non-null value without the repository changing.
     */
    fun getAssessmentResult(itemId: String): Assessment2 {
        var assessmentAnswers: Assessment2? = super.findItem(itemId)

        if (assessmentAnswers == null) {
            assessmentAnswers = Assessment2(JsonObjectBuilder()
                    .putString("assessment_id", itemId)
                    .putObject("assessment_answers", JSONObject())
                    .build())
        }

        return assessmentAnswers
    }

    /**
     * Passes the HTTP outcome of pushItem to the caller. On success it first marks the submitted
     * answers synced in the underlying repository, then reports 200 with the raw body; on error it
     * forwards only the status code.
     */
    class AssessmentSubmitCallback internal constructor(private val callback: ItemCallback<String>, private val repo: AssessmentResultRepository, private val answers: Assessment2, level: OrganisationLevel)
        : ApiResponseCallback(level) {
        override fun onError(statusCode: Int, message: String) {
            callback.onFailure(statusCode, null)
        }

        override fun onSuccess(result: String) {
            repo.repository.markSynced(answers)
            callback.onSuccess(HttpURLConnection.HTTP_OK, result)
        }
    }

    override fun pushItem(assessmentAnswers: Assessment2, callback: ItemCallback<String>) {
        // When the assessment is not complete, nothing is sent and the callback is never invoked.
        val user = remote.currentUser()
        // Only completed assessments are submitted
        if (assessmentAnswers.isComplete) {
            val request = ApiRequestBuilder.create(context.applicationContext, level, user)
                    .download(endpointFor(assessmentAnswers.assessmentId))
            val requestBody = JsonObject()
            requestBody.add("assessment_id", JsonPrimitive(assessmentAnswers.assessmentId))
            // The answers are serialised and re-parsed into a Gson tree; the cast throws
            // ClassCastException if that text is not a JSON object.
            val assessmentAnswersJson = JsonParser().parse(assessmentAnswers.answers.toString()) as JsonObject
            requestBody.add("assessment_answers", assessmentAnswersJson)
            requestBody.add("start_time", JsonPrimitive(assessmentAnswers.startTime))
            requestBody.add("end_time", JsonPrimitive(assessmentAnswers.endTime))
            requestBody.add("assessment_answers", assessmentAnswersJson)
            requestBody.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(context)))

            request.setJsonObjectBody(requestBody)

            request.asString().withResponse().setCallback(
                    AssessmentSubmitCallback(callback, this, assessmentAnswers, level))
        }
    }

    /**
     * The user's results of this feature's assessments from the server (features/{f}/assessment_results): each is
     * stored as synced and handed to the callback in turn. Without a user nothing is asked.
     */
    fun fetch(callback: ResultCallback<Assessment2>) {
        val user = remote.currentUser() ?: return
        ApiRequestBuilder.create(context.applicationContext, level, user)
                .get(level.featureJsonUrl(featureId, "/assessment_results"))
                .asString().withResponse().setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String) {
                        val results = JsonHelper.parseArray(result)
                        // Each element of the returned array is stored with the flag true and
                        // handed to the callback on its own, so an empty array produces no
                        // callback at all.
                        for (i in 0 until results.length()) {
                            val answers = Assessment2(results.getJSONObject(i))
                            storeItemWithFlag(answers, true)
                            callback.onSuccess(answers)
                        }
                    }

                    override fun onError(statusCode: Int, message: String) {
                        // The status code and message are dropped; the caller only learns that the
                        // fetch failed.
                        callback.onError(null)
                    }
                })
    }
}
