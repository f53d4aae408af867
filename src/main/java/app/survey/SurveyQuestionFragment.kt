/*
 * Shows one survey question as a page and keeps its answer in step with the stored survey answers.
 * onCreate reads the fragment arguments into the survey, question, position and repository, and
 * initViews looks up the views that applyTheme, updateViews and the other view methods dereference
 * with !!, so it has to run before them. onLayoutReady fills the page: question number, optional
 * image, either a free-text field or an option list, and any saved answer text. hasAnswer saves a
 * text answer as an incomplete draft or announces it through EventBus, and buildAnswer picks the
 * next page from the selected option. reset starts optional question audio, and submit and
 * onDestroy stop and release it.
 */
package app.survey

import android.net.Uri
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
import app.audio.AudioPlayer
import de.greenrobot.event.EventBus
import app.feature.SurveyRepository
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver
import app.util.AuthGuard
import app.util.StorageFiles
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import image.loader.ImageLoadTarget
import io.aida.plato.components.aspectviews.AspectImageView
import app.survey.Option
import app.survey.Question
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyAnswers
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

class SurveyQuestionFragment : BaseStarterFragment(), SurveyPage {

    /**
     * Read from the "feature_id" argument and used to build repositories, the surveys directory
     * path and the option adapter.
     */
    private var featureId : String? = null
    private var survey : Survey? = null
    /**
     * Looked up in onCreate by the "question_id" argument; buildAnswer checks it for null, while
     * the other methods dereference it with !!.
     */
    private var question : Question? = null
    /**
     * Zero-based page index from the "position" argument; page 0 starts question audio and sets
     * the number shown to the user.
     */
    private var position : Int = 0
    private var optionsAdapter : SurveyOptionAdapter? = null
    private var title: TextView? = null
    private var helpIcon: ImageView? = null
    private var questionNumber: TextView? = null
    private var questionContainer: LinearLayout? = null
    private var optionsList: RecyclerView? = null
    private var contentImage: AspectImageView? = null
    /**
     * The player now playing, if any; reset replaces it and submit stops, releases and clears it.
     */
    private var audioPlayer : AudioPlayer? = null
    private var questionType : TextView? = null
    private var questionTypeContainer : RelativeLayout? = null

    private var answerEdit : EditText? = null
    private var audioPlayerContainer : LinearLayout? = null
    private var counter: View? = null
    private var surveyRepository : SurveyRepository? = null

    /**
     * Reads view fields assigned in initViews, so it must run after those lookups; it also hides
     * the counter view.
     */
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(questionContainer!!, listOf<TextView?>(questionNumber), listOf<TextView?>(title))
        questionTypeContainer!!.setBackgroundColor(themer.clearColor)
        themer.styleBackgroundText(listOf<TextView>(answerEdit!!))
        helpIcon!!.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.help, themer.accentTextColor))
        themer.styleCardWithText(requireView(), listOf<TextView>(questionType!!), ArrayList<TextView>())
        counter!!.visibility = View.GONE
    }

    /**
     * Clearing the field after release means a second call, such as the one from onDestroy, does
     * nothing.
     */
    override fun submit() {
        if (audioPlayer != null) {
            audioPlayer!!.stop()
            audioPlayer!!.release()
            audioPlayer = null
        }
    }

    /**
     * Returns false on every path; the work lies in its side effects, which post the text answer
     * for anonymous surveys or save it as a draft for the rest.
     */
    override fun hasAnswer(): Boolean {
        if (isReady()) {
            val survey: Survey? = this.survey
            if (survey != null) {
                // Anonymous surveys only announce text answers instead of storing them
                if (survey.isAnonymousAllowed) {
                    if (!survey.isClosed) {
                        // The "== true" comparison also covers a null question, so no event is
                        // posted then.
                        if (question?.isCheckboxType == true) {
                            val event: AnswerChangedEvent = AnswerChangedEvent(
                                question!!.id,
                                answerEdit!!.text.toString()
                            )
                            EventBus.getDefault().post(event)
                        }
                    }
                    return false
                }
                val answers: SurveyAnswers? = loadAnswers()
                val question: Question? = this.question
                // A draft is written only when survey.isBlockedFor returns true for the stored
                // answers.
                if (question != null && survey.isBlockedFor(answers)) {
                    val answersJson: JSONObject = answers!!.surveyAnswers
                    if (question.isCheckboxType) {
                        try {
                            // Non-empty text is stored under the question id as answer_text with
                            // an empty options array; empty text removes an earlier entry, so
                            // clearing the field deletes the saved answer.
                            if (StringUtils.hasText(answerEdit!!.text.toString())) {
                                val answerJson: JSONObject = JsonObjectBuilder()
                                    .putString("answer_text", answerEdit!!.text.toString())
                                    .putArray("options", JSONArray())
                                    .build()
                                answersJson.put(question.id, answerJson)
                            } else if (answersJson.has(question.id)) {
                                answersJson.remove(question.id)
                            }
                        } catch (e: JSONException) {
                            // JSONException is checked in the org.json API and is rethrown
                            // unchecked here.
                            throw RuntimeException(e)
                        }
                    }
                    // is_complete is false, so in an open survey lockAnswerIfSubmitted still
                    // leaves the field editable after this save.
                    val payload: JSONObject = JsonObjectBuilder()
                        .putString("survey_id", survey.identity)
                        .putObject("survey_answers", answersJson)
                        .putBoolean("is_complete", false)
                        .build()
                    surveyRepository!!.saveItem(SurveyAnswers(payload))
                    // Tells EventBus listeners that this survey item changed after the save.
                    EventBus.getDefault().post(ItemTypePair(survey.toString(), Survey.getSurveyType()))
                }
            }
        }
        return false
    }

    /**
     * Only runs when the question names an audio file; the container becomes visible even if the
     * file is later found missing, in which case nothing plays.
     */
    override fun reset() {
        if (question!!.audioFileName != null) {
            audioPlayerContainer!!.visibility = View.VISIBLE
            val audioPlayer1: AudioPlayer = AudioPlayer()
            val audioFile: File
            try {
                audioFile = File(
                    StorageFiles.getSurveysDir(activity, level, featureId),
                    question!!.audioFileName!!
                )
            } catch (ioe: IOException) {
                throw RuntimeException(ioe)
            }
            if (audioFile.exists()) {
                // The new player is loaded and attached before the old one is stopped and
                // released, then takes its place and starts playing.
                audioPlayer1.load(activity, Uri.fromFile(audioFile)).attachTo(
                    audioPlayerContainer!!, layoutInflater
                )
                if (audioPlayer != null) {
                    audioPlayer!!.stop()
                    audioPlayer!!.release()
                    audioPlayer = null
                }
                audioPlayer = audioPlayer1
                audioPlayer1.play()
            }
        }
    }

    /**
     * Left empty; every view lookup happens in initViews.
     */
    override fun bindViews() {
    }

    override fun initViews() {
        counter = requireView().findViewById(R.id.counter)
        title = requireView().findViewById<View>(R.id.question) as TextView
        questionNumber = requireView().findViewById<View>(R.id.question_number) as TextView
        questionType = requireView().findViewById<View>(R.id.question_type) as TextView
        helpIcon = requireView().findViewById<View>(R.id.help) as ImageView
        contentImage = requireView().findViewById<View>(R.id.content_image) as AspectImageView
        optionsList = requireView().findViewById<View>(R.id.options) as RecyclerView
        questionContainer = requireView().findViewById<View>(R.id.question_container) as LinearLayout
        val optionsContainer: LinearLayout = requireView().findViewById<View>(R.id.options_container) as LinearLayout
        answerEdit = requireView().findViewById<View>(R.id.answer_edit) as EditText
        questionTypeContainer = requireView().findViewById<View>(R.id.question_type_container) as RelativeLayout
        audioPlayerContainer = requireView().findViewById(R.id.audio_player_container)
    }

    /**
     * Only open-ended questions with exactly one stored option choose a target. Example: options
     * ["o2"] where o2 has toQuestionId "q7" gives PageNavigation(false, "q7"); an end-of-survey
     * option gives (true, null); an unknown id, zero or several options, or any other type give
     * (false, null).
     */
    override fun buildAnswer(answers: SurveyAnswers?): PageNavigation {
        if (question == null) {
            return PageNavigation(false, null)
        }
        if (question!!.isOpenEndedType) {
            // Uses the answers passed in when there are any, otherwise reads them from the
            // repository.
            val existingAnswers: SurveyAnswers? = if (null != answers) answers else loadAnswers()
            val questionAnswer = existingAnswers!!.findAnswer(question!!.id)
            val currentOption: List<String> = questionAnswer.options
            if (currentOption.size == 1) {
                val nextOption: Option? = question!!.options.findById(currentOption[0])
                if (nextOption == null)
                    return PageNavigation(false, null)
                if (nextOption.isEndOfSurvey())
                    return PageNavigation(true, null)
                if (null != nextOption.toQuestionId)
                    return PageNavigation(false, nextOption.toQuestionId)
                return PageNavigation(false, null)
            }
            return PageNavigation(false, null)
        }
        return PageNavigation(false, null)
    }

    override fun contentLayoutId(): Int {
        return R.layout.survey_question
    }

    override fun onLayoutReady() {
        updateViews()
        showTooltipIfNeeded()
    }

    /**
     * Worked number for the question label: position 2 reads "2 of N" when the survey has starting
     * content and "3 of N" when it has none, where N is countQuestions().
     */
    private fun updateViews() {
        if (position == 0) {
            reset()
        }
        // Starting content occupies a page but is not counted as a question
        questionNumber!!.text = ((position + 1 - (if (survey!!.hasStartingContent()) 1 else 0)).toString()
                + " of " + survey!!.countQuestions())
        var layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        // Slider questions lay their options out in a three-column grid; all other types use a
        // single-column list.
        if (question!!.isSliderType) {
            layoutManager = GridLayoutManager(activity, 3)
        }
        // The image view is shown only for a non-empty URL, and Picasso loads the picture into an
        // ImageLoadTarget.
        if (StringUtils.hasText(question!!.questionImageUrl)) {
            contentImage!!.visibility = View.VISIBLE
            Picasso.get()
                .load(question!!.questionImageUrl).into(
                        ImageLoadTarget(
                            activity, contentImage, true
                        ))
        } else {
            contentImage!!.visibility = View.GONE
        }
        title!!.text = question!!.questionText

        // Checkbox-type questions take a free-text answer, so the text field is shown and the
        // option list hidden.
        if (question!!.isCheckboxType) {
            answerEdit!!.visibility = View.VISIBLE
            optionsList!!.visibility = View.GONE
            questionType!!.text = localiser.resolve("assessment.labels.text")
        } else {
            if (question!!.isOpenEndedType) {
                questionType!!.text = localiser.resolve("assessment.labels.single_select")
            } else if (question!!.isSingleChoiceType) {
                questionType!!.text = localiser.resolve("assessment.labels.multi_select")
            }
            answerEdit!!.visibility = View.GONE
            // A new adapter is built on each call and passed through wrapAdapter before it is set
            // on the list.
            optionsAdapter = SurveyOptionAdapter(
                    requireActivity(),
                    level,
                    featureId!!,
                    survey!!,
                    question!!
            )
            optionsList!!.visibility = View.VISIBLE
            optionsList!!.layoutManager = layoutManager
            optionsList!!.setHasFixedSize(true)
            optionsList!!.adapter = wrapAdapter(optionsAdapter!!)
        }
        // Saved text is filled in only for logged-in users and only when it is non-empty;
        // otherwise the field keeps its current text.
        if (AuthGuard.isLoggedIn(activity, level)) {
            val answers: SurveyAnswers? = loadAnswers()
            if (answers != null) {
                val selectedOption: String? = answers.findAnswer(question!!.id).answerText
                if (StringUtils.hasText(selectedOption)) {
                    answerEdit!!.setText(selectedOption)
                }
            }
        }
    }

    /**
     * Anonymous surveys are never locked. For the rest, the text field is disabled when the survey
     * is closed, or when the stored answers are marked complete.
     */
    fun lockAnswerIfSubmitted() {
        if (!survey!!.isAnonymousAllowed) {
            val answers: SurveyAnswers? = loadAnswers()
            if (!survey!!.isClosed) {
                val complete: Boolean = answers!!.complete!!
                if (!complete) {
                    return
                }
            }
            answerEdit!!.isEnabled = false
        }
    }

    /**
     * Needs the arguments "survey" (a JSON string) and "question_id", which throw via !! when
     * absent; Bundle.getInt returns 0 for a missing "position".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args: Bundle = arguments!!
        featureId = args.getString("feature_id")
        survey = Survey(JsonHelper.parseObject(args.getString("survey")!!))
        val questionId: String = args.getString("question_id")!!
        position = args.getInt("position")
        question = survey!!.questions.findQuestion(questionId)
        surveyRepository = SurveyRepository(requireActivity(), featureId!!, level)
        // Resolves the question-type labels that updateViews shows.
        localiser = StringResolver(requireActivity(), level)
    }

    /**
     * Builds a fresh repository on each call and finds or creates the stored answers for this
     * survey's identity.
     */
    private fun loadAnswers(): SurveyAnswers? {
        val repository : SurveyRepository = SurveyRepository(requireActivity(), featureId!!, level)
        return repository.findOrCreateSurvey(survey!!.identity)
    }

    /**
     * Calls submit first so the audio player is released even if the page was never submitted.
     */
    override fun onDestroy() {
        submit()
        super.onDestroy()
    }

    /**
     * Returns the question's id, not the text typed into the field.
     */
    override fun getAnswerText(): String {
        return question!!.id
    }
}
