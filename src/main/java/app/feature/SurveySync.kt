/*
 * Keeps the current user's survey answers for one feature in a UserSurveyAnswersCache keyed by the
 * attendee identity, and moves them between cache and server. findOrCreateSurvey gives callers an
 * answers object for a survey. pushItem uploads it once it is complete, and SurveyUploadCallback
 * then marks it synced. fetchAnswers pulls answers already on the server and stores each with flag
 * true.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.repository.UserSurveyAnswersCache
import app.sync.FeatureRepository
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.models.SurveyAnswers
import org.json.JSONObject

class SurveyRepository(
    context: Context,
    featureId: String,
    level: OrganisationLevel) : FeatureRepository<SurveyAnswers>(context, featureId, level,
        UserSurveyAnswersCache(context, level, PreferenceStore.getAttendeeIdentity(context, level), featureId)) {

    /**
     * For example, itemId "42" gives "/surveys/42/survey_results" under featureId.
     */
    override fun endpointFor(itemId: String) : String {
        val path = String.format("/surveys/%s/survey_results", itemId)
        return level.featureJsonUrl(featureId, path)
    }

    /**
     * Returns the cached answers when present; otherwise it builds a new object with survey_id set
     * and an empty survey_answers object. That new object is not stored here, so two calls for an
     * unknown id give two separate objects.
     */
    fun findOrCreateSurvey(itemId: String) : SurveyAnswers {
        var surveyAnswers = super.findItem(itemId)
        if (surveyAnswers == null) {
            val jsonObject = JsonObjectBuilder()
                    .putString("survey_id", itemId)
                    .putObject("survey_answers", JSONObject())
                    .build()
            surveyAnswers = SurveyAnswers(jsonObject)
        }
        return surveyAnswers!!
    }

        override fun pushItem(surveyAnswers: SurveyAnswers, callback: ItemCallback<String>) {
            val user = remote.currentUser();
            // Uploads in the same way as SurveySyncRepository.pushItem: complete!! throws on a
            // null flag, and answers not yet complete get no callback.
            if (surveyAnswers.complete!!) {
                val postRequest = ApiRequestBuilder.create(context.applicationContext, level, user)
                        .download(endpointFor(surveyAnswers.displayText))
                val jsonObject = JsonObject()
                jsonObject.add("survey_id", JsonPrimitive(surveyAnswers.displayText))
                val surveyJson = JsonParser().parse(surveyAnswers.surveyAnswers.toString()) as JsonObject
                jsonObject.add("survey_answers", surveyJson)
                jsonObject.add("device_id", JsonPrimitive(PreferenceStore.getDeviceId(context)))
                postRequest.setJsonObjectBody(jsonObject)
                val call = postRequest.asString().withResponse()
                call.setCallback(SurveyUploadCallback(callback, this, surveyAnswers, level))
            }
        }

        class SurveyUploadCallback(
                private val callback: ItemCallback<String>,
                private val surveySync: SurveyRepository,
                private val surveyAnswers: SurveyAnswers,
                level: OrganisationLevel) : ApiResponseCallback(level) {


            /**
             * Success always reports a fixed status of 200, while onFailure passes the server's
             * real code through.
             */
            override fun onSuccess(result: String) {
                surveySync.repository.markSynced(surveyAnswers)
                callback.onSuccess(200, result)
            }

            override fun onError(code: Int, message: String) {
                callback.onFailure(code, null)
            }

        }


    /** The user's sent answers of this feature's surveys (GET survey_results), kept as synced; each is handed on. */
    fun fetchAnswers(callback: Callback<SurveyAnswers>) {
        // With no current user the method returns, and the callback is never called.
        val user = remote.currentUser() ?: return
        ApiRequestBuilder.create(context.applicationContext, level, user)
                .get(level.featureJsonUrl(featureId, "/survey_results"))
                .asString().withResponse().setCallback(object : ApiResponseCallback(level) {
                    override fun onSuccess(result: String) {
                        // The callback fires once per array element, each time after that element
                        // is stored, so an empty array produces no call at all.
                        val results = JsonHelper.parseArray(result)
                        for (i in 0 until results.length()) {
                            val answers = SurveyAnswers(results.getJSONObject(i))
                            storeItemWithFlag(answers, true)
                            callback.onSuccess(answers)
                        }
                    }

                    override fun onError(statusCode: Int, message: String) {
                        callback.onError(null)
                    }
                })
    }
}
