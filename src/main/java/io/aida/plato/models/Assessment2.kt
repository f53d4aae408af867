/*
 * Wraps one assessment JSON object, read once at construction; missing start or end times become
 * -1, which isInProgress and getDuration treat as unset.
 */
package io.aida.plato.models

import app.json.Json
import org.json.JSONException
import org.json.JSONObject

class Assessment2(json: JSONObject) : IdentifiedModel(json.toString()) {
    val assessmentId: String
    val answers: JSONObject
    val startTime: Long
    val endTime: Long?
    val isComplete: Boolean

    override fun getDisplayText(): String = assessmentId

    init {
        // A missing assessment_id makes the non-null assertion throw, so construction fails
        // instead of yielding a null id.
        assessmentId = Json.INSTANCE.getStringOrNull(json, "assessment_id")!!
        answers =  Json.INSTANCE.getObjectOr(json, "assessment_answers", JSONObject())
        startTime = Json.INSTANCE.getLongOr(json, "start_time", -1)
        endTime = Json.INSTANCE.getLongOr(json, "end_time", -1)
        isComplete = Json.INSTANCE.getBooleanOr(json, "is_complete", false)
    }

    fun isInProgress(): Boolean {
        // True only when both times are set, meaning neither equals -1.
        return (endTime == -1L || startTime == -1L).not()
    }

    /**
     * Returns the answers entry whose key equals id; an absent id yields a Quiz2 over an empty
     * object rather than null.
     */
    fun getAnswer(id: String): Quiz2 {
        //tries to match id in answer map
        try {
            for(key in answers.keys()) {
                if (key == id) {
                    val answer = answers[key] as JSONObject
                    return Quiz2(answer)
                }
            }
        }
        catch (e: JSONException){
            throw RuntimeException(e)
        }
        //answer can't be found, so return a dummy answer
        val dummyAnswer = JSONObject()
        return Quiz2(dummyAnswer)
    }

    /**
     * Zero when either time is unset; otherwise end minus start, e.g. 1500 - 1000 gives 500.
     */
    fun getDuration(): Long = if (endTime == -1L || startTime == -1L) 0 else endTime!! - startTime
}
