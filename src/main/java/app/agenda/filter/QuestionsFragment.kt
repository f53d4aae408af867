/*
 * Shows an event's questions and lets a signed-in user post a new one. onCreate rebuilds the event
 * from the JSON in the arguments and creates the questions feed for it. initViews finds the views,
 * and bindViews and applyTheme then use them through !!, so they depend on initViews having run.
 * loadQuestions is the only place the list is built. It runs when the layout is ready, after a
 * successful post, and from reload when a remote fetch returns a list that differs from the one
 * held. PostCallback is a nested class that reaches into the fragment's private views to finish a
 * post.
 */
package app.agenda.filter

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.Callback
import app.feature.EventQuestionsFeed
import app.feature.ListCallback
import app.ui.base.BaseStarterFragment
import app.util.AuthGuard
import app.util.StringUtils
import app.util.ToastUtils
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.models.Event2
import io.aida.plato.models.QuestionList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays
import app.json.JsonHelper

class QuestionsFragment : BaseStarterFragment() {

    private lateinit var questionsRepo: EventQuestionsFeed
    /**
     * The last list shown. reload compares a fresh fetch against it to decide whether to rebuild.
     */
    private lateinit var questions: QuestionList
    private lateinit var event: Event2
    private lateinit var adapter: EventQuestionAdapter
    private var list: RecyclerView? = null
    private var questionEdit: EditText? = null
    private var questionEditContainer: View? = null
    private var postingProgress: ProgressWheel? = null

    /**
     * Gives the lateinit list an empty value at construction, so reload can compare against it
     * before the first load has finished.
     */
    init {
        questions = QuestionList()
    }

    override fun contentLayoutId(): Int {
        return R.layout.event_questions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or "event" string throws here, and a missing "feature_id"
        // throws at the feed construction below.
        val args = arguments!!
        val id = args.getString("feature_id")
        val j = args.getString("event")!!
        val eventObject = JsonHelper.parseObject(j)
        event = Event2(eventObject)
        questionsRepo = EventQuestionsFeed(requireActivity(), id!!, event.identity, level)
    }

    override fun bindViews() {
        postingProgress!!.setVisibility(View.GONE)
        // A signed-in user gets the Done-key handler; otherwise the field is disabled and no
        // listener that posts is ever attached.
        AuthGuard.ifLoggedInElse(activity, level,
                { bindEditorAction() },
                { disableInput() })
    }

    override fun initViews() {
        questionEdit = requireView().findViewById<View>(R.id.question_edit) as EditText
        list = requireView().findViewById<View>(R.id.list) as RecyclerView
        postingProgress = requireView().findViewById<View>(R.id.posting_progress) as ProgressWheel
        questionEditContainer = requireView().findViewById(R.id.question_edit_container)
    }

    override fun applyTheme() {
        themer.setCardSurface(questionEditContainer!!)
        themer.styleBackgroundText(Arrays.asList<TextView>(questionEdit!!))
        postingProgress!!.setBarColor(themer.getAccentTextColor())
        questionEdit!!.setHint(localiser.getString("session.labels.q_and_a_hint"))
    }

    open override fun onLayoutReady() {
        loadQuestions()
    }

    open override fun reload() {
        questionsRepo.fetchRemote(object : Callback<QuestionList>() {
            override fun onSuccess(data: QuestionList) {
                // The isReady guard stops the callback from touching views when the fragment is
                // not ready. An equal list skips the rebuild. A different list is not used
                // directly; loadQuestions loads it again through the feed.
                if (isReady() && questions != data) {
                    loadQuestions()
                }
            }

            // Fetch errors are ignored and the current list stays on screen.
            override fun onError(errors: List<String?>?) {}
        })
    }

    private fun bindEditorAction() {
        questionEdit!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Done action posts; any other action falls through to return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val question = questionEdit!!.getText().toString()
                    // Blank input shows a validation toast and returns true, so nothing is sent.
                    if (StringUtils.isBlank(question)) {
                        ToastUtils.showErrorToast(activity, localiser.getString("session.message.question_validation"))
                        return true
                    }

                    // The spinner stays visible until PostCallback hides it on success or error.
                    postingProgress!!.setVisibility(View.VISIBLE)
                    postingProgress!!.spin()
                    questionsRepo.submitQuestion(question, PostCallback(this@QuestionsFragment))
                }
                return false
            }
        })
    }

    private fun disableInput() {
        questionEdit!!.setEnabled(false)
    }

    private fun loadQuestions() {
        questionsRepo.loadInBackground(object : ListCallback<QuestionList>(this) {
            override fun onFragmentReady(nonNull: Boolean, data: QuestionList) {
                // Each load creates a new layout manager and adapter, replacing the previous ones
                // instead of updating them.
                val layoutManager = LinearLayoutManager(activity)
                questions = data
                adapter = EventQuestionAdapter(requireActivity(), level, questions)
                list!!.setLayoutManager(layoutManager)
                list!!.setHasFixedSize(true)
                list!!.setAdapter(wrapAdapter(adapter))
                showTooltipIfNeeded()
            }
        })
    }

    /**
     * Holds the fragment explicitly because it is a nested class, not an inner one. Being nested,
     * it can still read the fragment's private fields.
     */
    class PostCallback(fragment: QuestionsFragment) : Callback<QuestionList>() {
        private val fragment: QuestionsFragment

        init {
            this.fragment = fragment
        }

        override fun onSuccess(data: QuestionList) {
            // The posted data is not used. The text is cleared and the list is fetched again
            // through loadQuestions, then the confirmation toast is shown.
            fragment.postingProgress!!.setVisibility(View.GONE)
            fragment.questionEdit!!.setText("")
            fragment.loadQuestions()

            ToastUtils.showInfoToast(fragment.activity, fragment.localiser.getString("session.message.question_posted"))
        }

        override fun onError(errors: List<String?>?) {
            // On error the typed question is left in the field, so the user can press Done again
            // to retry.
            fragment.postingProgress?.setVisibility(View.GONE)
            ToastUtils.showToast(fragment.activity, fragment.localiser.getString("session.message.question_error"))
        }
    }
}
