/*
 * Shows one assessment question and stores the typed answer. onCreate reads the feature id, the
 * assessment JSON, the question id and the position from the arguments, builds the Assessment, and
 * finds the question in it. initViews must assign the lateinit view fields before applyTheme or
 * bindViews run, or those methods throw. bindQuestion shows a free-text box for checkbox-type
 * questions and an option list backed by AssessmentOptionAdapter for other types, then fills the
 * box from any saved attempt. confirmSubmit requires login and then calls saveAnswer, which merges
 * the text into the stored attempt through the repository.
 */
package app.assessment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.AssessmentResultRepository
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Assessment
import io.aida.plato.models.AssessmentAttempt
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.json.JSONArray
import org.json.JSONException

class AssessmentQuestionFragment : BaseStarterFragment() {

    /**
     * Scopes both repositories built here, together with the inherited level.
     */
    private lateinit var featureId: String
    /**
     * Used only for writes; reads go through the attempt property, which builds its own
     * repository.
     */
    private lateinit var attemptManager: AssessmentResultRepository

    private lateinit var questionTitle: TextView
    private lateinit var questionNumber: TextView
    private lateinit var questionType: TextView
    private lateinit var helpIcon: ImageView
    private lateinit var contentImage: AspectImageView
    private lateinit var optionsList: RecyclerView
    private lateinit var questionContainer: LinearLayout
    private lateinit var answerEdit: EditText
    private lateinit var question: SurveyQuestion
    private lateinit var assessment: Assessment
    private lateinit var questionTypeContainer: RelativeLayout
    /**
     * Zero-based index of this question, shown one-based in the counter.
     */
    private var position: Int = 0
    private lateinit var optionsAdapter: AssessmentOptionAdapter
    private lateinit var correctAnswerContainer: RelativeLayout
    private lateinit var correctAnswerLabel: TextView
    private lateinit var correctAnswer: TextView
    private lateinit var correctAnswerBadge: RelativeLayout

    val layoutRes: Int
        get() = R.layout.assessment_question

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument bundle or a missing string key throws here, but a missing "position"
        // reads as 0.
        val bn = arguments!!
        featureId = bn.getString("feature_id")!!
        val assessmentString = bn.getString("assessment")!!
        val assessmentJson = JsonHelper.parseObject(assessmentString)
        assessment = Assessment(assessmentJson)
        val questionId = bn.getString("question_id")!!
        position = bn.getInt("position")
        question = assessment.questions.findQuestion(questionId)
        // Built once per fragment; saveAnswer stores the rebuilt attempt through it.
        attemptManager = AssessmentResultRepository(requireActivity(), featureId, level)
    }

    override fun contentLayoutId() = layoutRes

    /**
     * Each lookup needs the inflated view, so this runs only after the content layout exists.
     */
    override fun initViews() {
        questionTitle = requireView().findViewById(R.id.question)
        questionNumber = requireView().findViewById(R.id.question_number)
        questionType = requireView().findViewById(R.id.question_type)
        helpIcon = requireView().findViewById(R.id.help)
        contentImage = requireView().findViewById(R.id.content_image)
        optionsList = requireView().findViewById(R.id.options)
        questionContainer = requireView().findViewById(R.id.question_container)
        val optionsContainer = requireView().findViewById<LinearLayout>(R.id.options_container)
        answerEdit = requireView().findViewById(R.id.answer_edit)
        questionTypeContainer = requireView().findViewById(R.id.question_type_container)
        correctAnswerBadge = requireView().findViewById(R.id.correct_answer_badge)
        correctAnswerContainer = requireView().findViewById(R.id.correct_answer_container)
        correctAnswerLabel = requireView().findViewById(R.id.correct_answer_label)
        correctAnswer = requireView().findViewById(R.id.correct_answer)

    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(questionContainer, listOf(questionTitle, questionNumber, correctAnswer), ArrayList())
        questionTypeContainer.setBackgroundColor(themer.clearColor)
        themer.styleBackgroundText(listOf(answerEdit))
        // Tints the help drawable to the accent text colour so it matches the question card.
        helpIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.help, themer.accentTextColor))
        themer.styleCardWithText(requireView(), listOf(questionType), ArrayList())
        correctAnswerBadge.setBackgroundColor(themer.greenColor)
        correctAnswerLabel.setTextColor(themer.whiteColor)
    }

    /**
     * The question is bound before the tooltip check runs.
     */
    override fun bindViews() {
        bindQuestion()
        showTooltipIfNeeded()
    }

    private fun bindQuestion() {
        // Hidden first so the correct answer appears only when the closed-assessment branch below
        // turns it on, even on a rebind.
        correctAnswerContainer.visibility = View.GONE
        // For position 0 and a questionLimit of 10 this shows "1 of 10".
        questionNumber.text = "${position + 1} of ${assessment.questionLimit}"
        correctAnswerLabel.text = localiser.localise("assessment.labels.correct_answer")
        // A plain vertical list unless the question is a slider. Three or fewer slider options use
        // 3 columns, so 3 options fill one row. Five options use 2 columns and fill three rows.
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        if (question.isSliderType) {
            layoutManager = if (question.options.size <= 3) {
                GridLayoutManager(activity, 3)
            } else {
                GridLayoutManager(activity, 2)
            }
        }

        // The image view is shown only when a URL is present, and Picasso loads it asynchronously
        // into the view.
        if (StringUtils.isNotEmpty(question.questionImageUrl)) {
            contentImage.visibility = View.VISIBLE
            Picasso.get().load(question.questionImageUrl).into(contentImage)
        } else {
            contentImage.visibility = View.GONE
        }
        questionTitle.text = question.questionText
        if (StringUtils.isNotEmpty(question.questionImageUrl)) {
            contentImage.visibility = View.VISIBLE
            Picasso.get().load(question.questionImageUrl).into(contentImage)
        } else {
            contentImage.visibility = View.GONE
        }
        // This type gets the text box instead of the option list.
        if (question.isCheckboxType) {
            answerEdit.visibility = View.VISIBLE
            optionsList.visibility = View.GONE
            questionType.text = localiser.localise("assessment.labels.text")
            // Once the assessment is closed, showCorrectAnswers must be non-null, and the question
            // must have at least one option, because the first option's text is shown as the
            // correct answer.
            if (assessment.isClosed && assessment.showCorrectAnswers!!) {
                correctAnswerContainer.visibility = View.VISIBLE
                correctAnswer.text = question.options[0].displayText.toString()
            }
        } else {
            if (question.isOpenEndedType) {
                questionType.text = localiser.localise("assessment.labels.single_select")
            } else if (question.isSingleChoiceType) {
                questionType.text = localiser.localise("assessment.labels.multi_select")
            }
            answerEdit.visibility = View.GONE
            // A new adapter is created on each bind and wrapped before it is attached, using the
            // layout manager chosen above.
            optionsAdapter = AssessmentOptionAdapter(
                requireActivity(),
                level,
                featureId,
                assessment,
                question
            )
            optionsList.visibility = View.VISIBLE
            optionsList.layoutManager = layoutManager
            optionsList.setHasFixedSize(true)
            optionsList.adapter = wrapAdapter(optionsAdapter)
        }
        // Pre-fills the box only for a logged-in user who has a stored attempt with a non-empty
        // answer for this question.
        if (AuthGuard.isLoggedIn(activity, level)) {
            val attempt: AssessmentAttempt? = attempt
            if (attempt != null) {
                val response = attempt.getAnswer(question.id)
                val value = response.value()
                if (StringUtils.isNotEmpty(value)) {
                    answerEdit.setText(value)
                }
            }
        }
    }

    fun bindListeners() {}

    // Locks the text answer once the assessment is closed or the attempt is complete.
    fun submitAnswer() {
        val attempt = attempt
        if (!assessment.isClosed && !attempt!!.isComplete) {
            return
        }
        answerEdit.isEnabled = false
    }

    /**
     * Writes only while the assessment is open and the attempt incomplete. A closed assessment
     * returns before the attempt is dereferenced.
     */
    private fun saveAnswer() {
        val attempt = attempt
        if (assessment.isClosed || attempt!!.isComplete) {
            return
        }
        val answers = attempt.answers
        // For text answers, non-empty text becomes {"answer_text": text, "options": []}. Empty
        // text removes any earlier entry so a cleared box is not kept. Other types leave the
        // answers object as read.
        if (question.isCheckboxType) {
            try {
                if (StringUtils.isNotEmpty(answerEdit.text.toString())) {
                    val answerJson = JsonObjectBuilder()
                        .putString("answer_text", answerEdit.text.toString())
                        .putArray("options", JSONArray())
                        .build()
                    answers.put(question.id, answerJson)
                } else if (answers.has(question.id)) {
                    answers.remove(question.id)
                }
            } catch (e: JSONException) {
                // JSON errors are rethrown unchecked, so they are not swallowed here.
                throw RuntimeException(e)
            }
        }
        // Copies the original start_time so that saving does not reset when the attempt began.
        val attemptJson = JsonObjectBuilder()
            .putString("assessment_id", assessment.identity)
            .putLong("start_time", attempt.startTime)
            .putObject("assessment_answers", answers)
            .build()
        attemptManager.storeItem(AssessmentAttempt(attemptJson))
    }

    /**
     * Builds a new repository on each access and reads from storage, so every call sees the latest
     * stored attempt. Callers copy it into a local value to read it once.
     */
    private val attempt: AssessmentAttempt?
        get() {
            val context = requireActivity()
            val manager = AssessmentResultRepository(context, featureId, level)
            return manager.getAssessmentResult(assessment.identity)
        }

    /**
     * Returns false on both paths. When isReady passes, saveAnswer runs inside the login callback,
     * so it happens only once the user is logged in.
     */
    fun confirmSubmit(): Boolean {
        if (!isReady()) {
            return false
        }
        AuthGuard.requireLogin(activity, level) { saveAnswer() }
        return false
    }
}
