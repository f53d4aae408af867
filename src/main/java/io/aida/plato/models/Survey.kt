/*
 * Reads a survey's settings, start and end screens, and question bank from JSON, using defaults
 * where keys are missing. Answering rules combine isClosed, canAnswerAgain and a SurveyAnswers'
 * complete flag. compareTo orders surveys newest first by time, and matches filters by title.
 * getAudioUrls gathers the audio from the questions and both screens.
 */
package io.aida.plato.models

import app.json.Json
import app.collection.CollectionUtil
import app.collection.Mapper
import app.collection.Predicate
import app.util.StringUtils
import org.json.JSONObject
import java.util.Locale

class Survey(jsonObject: JSONObject) : EngagementItem(jsonObject), Comparable<Survey>, StringPredicate {

    /**
     * identity is required: a missing key throws through !!.
     */
    val identity = Json.INSTANCE.getStringOrNull(jsonObject, "identity")!!
    val title = Json.INSTANCE.getStringOrNull(jsonObject, "title")
    val description = Json.INSTANCE.getStringOrNull(jsonObject, "description")
    val featureSelectionId = Json.INSTANCE.getStringOr(jsonObject, "feature_selection_id", "")
    val tags = TagList2(Json.INSTANCE.getArrayOrEmpty(jsonObject, "tags"))
    val isClosed = Json.INSTANCE.getBooleanOr(jsonObject, "is_closed", false)
    /**
     * A missing question_bank falls back to an empty JSONObject.
     */
    val questionBank = Survey2(Json.INSTANCE.getObjectOr(jsonObject, "question_bank", JSONObject()))
    val time = Json.INSTANCE.getEpochDate(jsonObject, "time")

    val canAnswerAgain = Json.INSTANCE.getBooleanOr(jsonObject, "can_answer_again", false)

    val autoRotate: Boolean? = Json.INSTANCE.getBooleanOr(jsonObject, "auto_rotate", false)

    val allowAnonymous = Json.INSTANCE.getBooleanOr(jsonObject, "allow_anonymous",  false)
    // the name the survey screens read it by
    val isAnonymousAllowed: Boolean get() = allowAnonymous
    val startingTitle = Json.INSTANCE.getStringOrNull(jsonObject, "starting_title")
    val startingDescription = Json.INSTANCE.getStringOrNull(jsonObject, "starting_description")
    val startingAudioUrl = Json.INSTANCE.getStringOrNull(jsonObject, "starting_audio_url")
    val endingTitle = Json.INSTANCE.getStringOrNull(jsonObject, "ending_title")
    val endingDescription = Json.INSTANCE.getStringOrNull(jsonObject, "ending_description")
    val endingAudioUrl = Json.INSTANCE.getStringOrNull(jsonObject, "ending_audio_url")

    fun isBlockedFor(answers: SurveyAnswers?): Boolean {
        return !canAnswer(answers)
    }

    // true when the survey is closed, or already completed and may not be answered again
    fun canAnswer(answers: SurveyAnswers?): Boolean {
        return isClosed || (canAnswerAgain.not() && answers != null && answers.complete!!)
    }

    override fun compareTo(other: Survey): Int {
        if (time == other.time) return 0
        // Example: if this survey's time is earlier than the other's, 1 is returned, so the later
        // survey sorts first.
        return if (time.before(other.time)) 1 else -1 // descending
    }

    override fun matches(filter: String): Boolean {
        if (StringUtils.isEmpty(filter)) return true
        // An empty filter matches all. Otherwise the filter is matched as a case-insensitive
        // substring of the title in the default locale, and a null title throws through !!.
        if (!title!!.lowercase(Locale.getDefault()).contains(filter.lowercase(Locale.getDefault()))) return false
        return true
    }

    fun getAudioUrls(): List<String> {
        // Question URLs come first, then the starting and ending URLs. The final select drops
        // entries that StringUtils reports as empty.
        val audioUrls = CollectionUtil.map(questionBank.questions, AudioUrlFunction())
        audioUrls.add(startingAudioUrl)
        audioUrls.add(endingAudioUrl)
        return CollectionUtil.select<String>(audioUrls, NonEmptyFilter())
    }

    fun findQuestionIndex(questionId : String): Int? {
        return questionBank.getQuestionIndex(questionId)
    }

    val questionCount : Int get()  = countQuestions()

    internal fun countQuestions(): Int {
        return questions.size
    }

    val questions
        get() = questionBank.questions

    /**
     * Only title and description count; an ending audio URL alone does not make this true.
     */
    fun hasEndingContent(): Boolean {
        return StringUtils.isNotEmpty(endingTitle) || StringUtils.isNotEmpty(endingDescription)
    }

    fun hasStartingContent(): Boolean {
        return StringUtils.isNotEmpty(startingTitle) || StringUtils.isNotEmpty(startingDescription)
    }

    class NonEmptyFilter : Predicate<String>() {
        override fun apply(input: String?): Boolean {
            return StringUtils.isNotEmpty(input)
        }
    }


    internal class AudioUrlFunction : Mapper<SurveyQuestion, String?>() {
        override fun map(input: SurveyQuestion): String? {
            return input.audioUrl
        }
    }

    companion object {
        val SURVEY_TYPE = "Survey"

        fun getSurveyType(): String {
            return SURVEY_TYPE
        }
    }
}
