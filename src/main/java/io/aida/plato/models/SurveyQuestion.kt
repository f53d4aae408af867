/*
 * Survey or quiz question read from JSON: an id, text, a numeric type code, media URLs and its
 * options as a SectionList3. Its rank is the position field, and equality defers to the compareTo
 * inherited from RankedModel. The scoring helpers check a QuizAnswerOptions answer against the
 * options' correct flags or their text.
 */
package io.aida.plato.models

import app.json.JsonHelper
import app.util.StringUtils
import org.json.JSONObject
import java.util.Locale

class SurveyQuestion(jsonObject: JSONObject) : RankedModel<SurveyQuestion>(jsonObject.toString()) {
    private val questionId: String
    private val question: String?
    private val position: Int
    private val questionType: Int
    val questionImageUrl: String?
    val audioUrl: String?
    val isMandatory: Boolean
    val options: SectionList3
    /** The options under the name the assessment screens read (an assessment's questions come from its question bank). */
    val questionBankOptions: SectionList3
        get() = options

    init {
        this.questionId = JsonHelper.getStringOrNull(jsonObject, "id")!!
        this.question = JsonHelper.getStringOrNull(jsonObject, "question")
        this.position = JsonHelper.getIntOr(jsonObject, "position", 0)
        // The type code is read by the checks at the end: 0 open-ended, 1 single choice, 2
        // checkbox, 4 slider.
        this.questionType = JsonHelper.getIntOr(jsonObject, "question_type", 0)
        this.questionImageUrl = JsonHelper.getStringOr(jsonObject, "question_image_url", "")
        this.audioUrl = JsonHelper.getStringOr(jsonObject, "audio_url", "")
        this.isMandatory = JsonHelper.getBooleanOr(jsonObject, "is_mandatory", false)
        this.options = SectionList3(JsonHelper.getArrayOrEmpty(jsonObject, "options"))
    }


    override fun getRank(): Int =
        this.position

    val id: String
        get() = this.questionId

    val questionText: String?
        get() = this.question


    /**
     * Keeps the URL from "survey_audio/" onward and replaces slashes with underscores. For
     * example, ".../survey_audio/q1/a.mp3" gives "survey_audio_q1_a.mp3". A URL without that
     * segment gives null.
     */
    val audioFileName: String?
        get() {
            if (this.audioUrl == null) { return null }
            val path = audioUrl

            val startIndex = path.indexOf("survey_audio/")
            if (startIndex < 0) { return null }
            val endIndex = path.length
            val fileName = path.substring(startIndex, endIndex)
            return fileName.replace('/', '_')
        }


    override fun equals(other: Any?): Boolean {
        return other is SurveyQuestion && this.compareTo(other) == 0
    }


    /**
     * Gives 1 when the matching option is flagged correct and 0 otherwise, including for an
     * unknown id.
     */
    fun getOptionScore(optionId: String): Int {
        for (option in options) {
            if (option.id == optionId) {
                return if (option.isCorrectAnswer) 1 else 0
            }
        }
        return 0
    }

    /**
     * A checkbox question passes if any non-empty option text equals the answer text, ignoring
     * case. Other types need every correct option chosen and exactly as many choices as correct
     * options. For example, with correct {a,c}, choices [a,c] pass, while [a,c,d] fail because 3
     * differs from 2.
     */
    fun isAnswerCorrect(challengeTaskAnswer: QuizAnswerOptions): Boolean {
        if (this.isCheckboxType) {
            for (option in this.options) {
                if (StringUtils.isNotEmpty(option.option) && option.option!!.lowercase(Locale.getDefault()) == challengeTaskAnswer.answerText?.lowercase(Locale.getDefault())
                ) {
                    return true
                }
            }
            return false
        }
        var correctAnswers = 0
        for (option in this.options) {
            if (option.isCorrectAnswer) {
                correctAnswers += 1
                if (!challengeTaskAnswer.options.contains(option.id)) {
                    return false
                }
            }
        }
        return correctAnswers == challengeTaskAnswer.options.size
    }

    val isCheckboxType: Boolean
        get() = this.questionType == 2

    val isSliderType: Boolean
        get() = this.questionType == 4

    val isSingleChoiceType: Boolean
        get() = this.questionType == 1

    val isOpenEndedType: Boolean
        get() = this.questionType == 0
}
