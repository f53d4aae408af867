/*
 * Uploads completed survey answers for one feature and keeps them in a SurveyAnswersCache. That
 * cache is keyed by the attendee identity or, when none is stored, by the device id. pushItem
 * builds the results URL with endpointFor and sends survey id, answers and device id as JSON.
 * SurveySyncCallback marks the item synced in the cache and then passes on the server reply.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.repository.SurveyAnswersCache
import app.sync.FeatureSync
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import io.aida.plato.models.PostList9
import io.aida.plato.models.SurveyAnswers

/**
 * The device id is used only when getAttendeeIdentity returns null; its !! makes construction
 * throw if the device id is missing too.
 */
class SurveySyncRepository(
    context: Context,
    featureId: String,
    level: OrganisationLevel) : FeatureSync<SurveyAnswers, PostList9>(context, featureId, level,
        SurveyAnswersCache(context, level,
                if (PreferenceStore.getAttendeeIdentity(context, level) == null)
                    PreferenceStore.getDeviceId(context)!!
                else
                    PreferenceStore.getAttendeeIdentity(context, level), featureId), true, true) {

    /**
     * For example, itemId "42" gives "/surveys/42/survey_results", which featureJsonUrl resolves
     * against featureId.
     */
    override fun endpointFor(itemId: String) : String {
        val path = String.format("/surveys/%s/survey_results", itemId)
        return level.featureJsonUrl(featureId, path)
    }

    override fun pushItem(surveyAnswers: SurveyAnswers, callback: ResultCallback<String>) {
        val user = remote.currentUser();
        // complete!! throws when the flag is null; answers not yet complete are skipped, and the
        // callback is never called for them. displayText serves as the survey id in both URL and
        // body.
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
            call.setCallback(SurveySyncCallback(callback, this, surveyAnswers, level))
        }
    }

    class SurveySyncCallback(
            private val callback: ResultCallback<String>,
            private val surveyResultsSync: SurveySyncRepository,
            private val surveyAnswers: SurveyAnswers,
            level: OrganisationLevel) : ApiResponseCallback(level) {

        /**
         * The cache is updated before the caller hears of success; onError marks nothing.
         */
        override fun onSuccess(result: String) {
            surveyResultsSync.repository.markSynced(surveyAnswers)
            callback.onSuccess(result)
        }

        override fun onError(code: Int, message: String) {
            callback.onError(null)
        }

    }


}
