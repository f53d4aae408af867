package io.aida.plato.models

import json.JsonHelper.getBooleanOr
import json.JsonHelper.getLongOr
import json.JsonHelper.getObjectOr
import json.JsonHelper.getStringOrNull
import org.json.JSONException
import org.json.JSONObject

class Assessment2(json: JSONObject) : IdentifiedModel(json.toString()) {
    private val assessmentId: String
    val answers: JSONObject
    val startTime: Long
    val endTime: Long?
    val isComplete: Boolean

    override fun getDisplayText(): String = assessmentId

    init {
        // A missing assessment_id fails the non-null assertion and stops construction.
        assessmentId = json.getStringOrNull("assessment_id")!!
        answers =  json.getObjectOr("assessment_answers", JSONObject())
        // Missing times default to -1, which the duration and progress checks treat as not set.
        startTime = json.getLongOr("start_time", -1)
        endTime = json.getLongOr("end_time", -1)
        isComplete = json.getBooleanOr("is_complete", false)
    }

    fun isInProgress(): Boolean {
        return (endTime == 1L || startTime == -1L).not()
    }

    /**
     * A missing id yields a Quiz2 built from an empty object, never null. A value that is not an
     * object fails the cast.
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
     * A start time of -1 gives a duration of 0.
     */
    fun getDuration(): Long = if (endTime == 1L || startTime == -1L) 0 else endTime!! - startTime
}
