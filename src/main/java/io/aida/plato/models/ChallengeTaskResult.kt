/*
 * Holds one result for a challenge task, read from JSON with the task id required, and looks up
 * the stored answer for a question id inside the assessment_answers object.
 */
package io.aida.plato.models

import app.json.JsonHelper
import org.json.JSONException
import org.json.JSONObject

class ChallengeTaskResult(json: JSONObject) : TimestampedModel(json.toString()) {
    val challengeTaskId: String
    val assessmentAnswers: JSONObject
    val isComplete: Boolean
    val photoUrl: String?
    val moves: Int?

    init {
        this.challengeTaskId = JsonHelper.getStringOrNull(json, "challenge_task_id")!!
        this.assessmentAnswers = JsonHelper.getObjectOr(json, "assessment_answers", JSONObject())
        this.isComplete = JsonHelper.getBooleanOr(json, "is_complete", false)
        this.photoUrl = JsonHelper.getStringOrNull(json, "photo_url")
        // moves is -1 when the key is absent.
        this.moves = JsonHelper.getIntOr(json, "moves", -1)
    }


    override fun getDisplayText(): String {
        return this.challengeTaskId
    }

    /**
     * Scans the answer keys for an exact match and wraps that entry. An id that is not found gives
     * answers built from an empty object. The matched entry must be a JSON object, and a
     * JSONException is rethrown as an unchecked exception.
     */
    fun getAnswer(id: String): QuizAnswerOptions {
        val questionIds = assessmentAnswers.keys()
        try {
            while (questionIds.hasNext()) {
                val name = questionIds.next()
                if (name == id) {
                    val answers = assessmentAnswers[name] as JSONObject
                    return QuizAnswerOptions(answers)
                }
            }
        } catch (e: JSONException) {
            throw RuntimeException(e)
        }
        return QuizAnswerOptions(JSONObject())
    }

    /** isComplete and photoUrl under the names the task screen reads them by (a taken photo's local file). */
    val isCompleted: Boolean
        get() = isComplete

    val photoPath: String?
        get() = photoUrl
}
