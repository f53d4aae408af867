/*
 * Shows one lesson's items in a list and keeps them current. loadData looks the lesson up by
 * itemId in the repository's item collection. If it is there, the lesson is drawn at once and a
 * silent server refresh follows; if not, a server fetch runs behind the loading overlay. Each
 * fetched lesson that differs from the current one rebuilds the adapter. While the view exists,
 * EventBus delivers ItemTypePair events, which swap updated assessments or surveys into matching
 * rows.
 */
package app.lessons

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import app.feature.AssessmentResultRepository
import app.feature.FragmentGuard
import app.feature.LessonRepository
import app.feature.ResultCallback
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.recycler.RecyclerUtils
import app.ui.base.RetryLoadingFragment
import app.ui.base.StringResolver
import app.util.AuthGuard
import app.util.ToastUtils
import io.aida.plato.models.Assessment
import io.aida.plato.models.Assessment2
import io.aida.plato.models.ItemCollection
import io.aida.plato.models.Lesson
import io.aida.plato.models.Survey
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class LessonFragment : RetryLoadingFragment() {

    private lateinit var recyclerView: RecyclerView

    private var adapter: LessonItemsAdapter? = null
    private var lesson: Lesson? = null
    /**
     * Created in onCreate, so onCreate must run before loadData or fetchFromServer touch it.
     */
    private lateinit var loader: LessonRepository

    override fun onScreenResumed() {

        AuthGuard.ifLoggedIn(activity, level) {
            LessonFragment.showDialog(this@LessonFragment)
        }
    }

    override fun reload() {
    }

    override fun bindViews() {

        recyclerView = requireView().findViewById(R.id.list)
        val container = requireView().findViewById<View>(R.id.loading_container)
        container.visibility = View.GONE
        RecyclerUtils.disableChangeAnimations(recyclerView)
    }

    override fun applyTheme() {

        themer.applyCardGradient(requireView())
    }

    /**
     * With showLoading false this is a background refresh: an error still shows a toast, but no
     * overlay is shown or hidden.
     */
    fun fetchFromServer(showLoading: Boolean) {

        if (showLoading) {
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }

        loader.fetchItem(itemId!!, object : ResultCallback<String>() {

            override fun onError(list: List<String>) {

                // The response arrives asynchronously, so UI work is skipped unless isReady holds.
                if (isReady) {

                    ToastUtils.showToast(this@LessonFragment.activity, localiser.getString("lesson.message.error"))

                    if (showLoading) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onSuccess(data: String) {

                if (isReady) {

                    val l = Lesson(JsonHelper.parseObject(data))
                    // Only an unequal lesson rebuilds the adapter, so a refresh that returns the
                    // same content leaves the current list in place.
                    if (l != lesson) {
                        lesson = l
                        setupRecycler()
                    }

                    if (showLoading) {

                        // The retry overlay needs no change here because it was hidden when the
                        // loading overlay appeared.
                        loadingOverlay.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun loadData(forceRefresh: Boolean) {

        loader.loadInBackground(object : FragmentGuard<ItemCollection>(this) {

            override fun onFragmentReady(fromCache: Boolean, data: ItemCollection) {

                // This is null when the collection does not contain this lesson.
                lesson = data.findItemById(itemId)

                if (lesson == null) {

                    // There is nothing to show yet, so the fetch runs with the loading overlay.
                    fetchFromServer(true)

                } else {

                    setupRecycler()
                    // The lesson from the collection is already on screen, so this refresh runs
                    // without the overlay.
                    fetchFromServer(false)
                }

                showTooltipIfNeeded()
            }
        })
    }

    private fun setupRecycler() {

        val layoutManager = LinearLayoutManager(activity)

        // Requires lesson to be set and featureId to be non-null. Each call builds a new adapter,
        // so earlier adapter references stop reflecting the list.
        adapter = LessonItemsAdapter(requireActivity(), level, featureId!!, lesson!!.lessonItems)

        recyclerView.layoutManager = layoutManager
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = wrapAdapter(adapter!!)
    }

    override fun contentLayoutId(): Int {

        return R.layout.lesson
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Assigned here so it is ready before any fetch error needs its message text.
        localiser = StringResolver(requireActivity(), level)

        loader = LessonRepository(requireActivity(), featureId!!, level)
    }

    override fun onDestroyView() {

        // Pairs with the registration in onViewCreated, so events stop arriving once the views are
        // gone.
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    /**
     * Parses the event item by its type and finds the first lesson item whose assessment or survey
     * equals it. That item gets the new instance and its row is replaced. Events that arrive
     * before setupRecycler has built an adapter are ignored.
     */
    fun onEvent(event: ItemTypePair) {

        if (event.type == Assessment.TYPE) {

            val assessment = Assessment(JsonHelper.parseObject(event.item))

            if (adapter != null) {

                for (item in lesson!!.lessonItems) {

                    if (item.isAssessment && item.assessment == assessment) {
                        item.assessment = assessment
                        adapter!!.replaceItem(item)
                        break
                    }
                }
            }
        } else if (event.type == Survey.SURVEY_TYPE) {

            val survey = Survey(JsonHelper.parseObject(event.item))

            if (adapter != null) {

                for (item in lesson!!.lessonItems) {

                    if (item.isSurvey && item.survey == survey) {
                        item.survey = survey
                        adapter!!.replaceItem(item)
                        break
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)
    }

    companion object {

        /**
         * Requests the assessment result for this fragment's feature and level through
         * AssessmentResultRepository. It needs an attached activity and a non-null featureId.
         */
        private fun showDialog(fragment: LessonFragment) {

            val activity = fragment.requireActivity()
            val featureId = fragment.featureId!!
            val level = fragment.level

            AssessmentResultRepository(activity, featureId, level).fetch(object : ResultCallback<Assessment2>() {

                override fun onError(list: List<String>) {
                }

                override fun onSuccess(data: Assessment2) {
                }
            })
        }
    }
}
