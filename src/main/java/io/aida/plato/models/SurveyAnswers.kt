/*
 * Holds a survey's answers as a JSON object keyed by id, plus completion and dirty state.
 * findAnswer pulls a single entry out as a Quiz, and create builds an empty record for a survey.
 */
package io.aida.plato.models

import app.json.Json
import app.json.JsonObjectBuilder
import org.json.JSONException
import org.json.JSONObject

class SurveyAnswers(json: JSONObject) : IdentifiedModel(json.toString()) {

    private val surveyId: String = Json.INSTANCE.getStringOrNull(json, "survey_id")!!
    val surveyAnswers: JSONObject = Json.INSTANCE.getObjectOr(json, "survey_answers", JSONObject())
    val complete: Boolean? = Json.INSTANCE.getBooleanOr(json, "is_complete", false)
    init {
        // dirty defaults to 1, so records without the key, including those from create, start
        // selected.
        setSelected(Json.INSTANCE.getIntOr(json, "dirty", 1) == 1)
    }

    override fun getDisplayText(): String {
        return surveyId
    }

    fun findAnswer(id: String): Quiz {
        val keys = surveyAnswers.keys()
        try {
            while (keys.hasNext()) {
                val key = keys.next()

                if (key == id) {
                    // A value that isn't a JSONObject throws ClassCastException. An absent id
                    // yields a Quiz over an empty object.
                    return Quiz(surveyAnswers.get(key) as JSONObject)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }

        return Quiz(JSONObject())
    }

    companion object factory {
        fun create(surveyId: String): SurveyAnswers {
            val json = JsonObjectBuilder()
                    .putString("survey_id", surveyId)
                    .putObject("survey_answers", JSONObject())
                    .build()

            return SurveyAnswers(json)
        }
    }
}
