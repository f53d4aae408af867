/*
 * Lists a feature's lessons from LessonRepository and keeps the list current. The onCreate method
 * builds the repository from the feature_id argument. Once the layout is ready, loadLessons loads
 * the collection in the background and builds a new LessonsAdapter and GroupedScrollListener. Each
 * time the screen resumes, a remote fetch runs, and its LessonsLoadCallback either rebuilds the
 * list when the collection changed or just redraws it. While the view exists, the fragment is
 * registered on the default EventBus, so single-lesson updates posted as ItemTypePair events are
 * merged into the adapter.
 */
package app.lessons

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.diff.DiffCallback
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.LessonRepository
import app.feature.ResultCallback
import app.feed.GroupedScrollListener
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import java.util.Collections as CollectionUtils
import de.greenrobot.event.EventBus
import io.aida.plato.models.ItemCollection
import io.aida.plato.models.Lesson
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class LessonsFragment : BaseStarterFragment() {
    private var recyclerView: RecyclerView? = null
    private var presenter: LessonRepository? = null
    private var adapter: LessonsAdapter? = null
    private var lessons: ItemCollection? = null
    private var featureId: String? = null
    private var currentScrollListener: RecyclerView.OnScrollListener? = null

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerUtils.disableChangeAnimations((recyclerView))
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun bindViews() {
        subscriptions.bind(this, themer)
    }

    override fun contentLayoutId(): Int {
        return R.layout.lessons
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle throws here, and featureId is forced non-null on the next
        // line, so the fragment must be created with a feature_id string.
        this.featureId = arguments!!.getString("feature_id")
        presenter = LessonRepository(requireActivity(), featureId!!, level)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view's lifetime and undone in onDestroyView, so events are
        // delivered only while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    override fun onLayoutReady() {
        loadLessons();
    }

    override fun onScreenResumed() {
        // EmptyCallback has nothing to run after the fetch, so resuming only refreshes the data.
        refresh(EmptyCallback());
    }

    override fun refresh(action: RefreshAction) {
        presenter!!.fetchRemote(LessonsLoadCallback(action, this));
    }

    private fun loadLessons() {
        presenter!!.loadInBackground(object : FragmentGuard<ItemCollection>(this) {
            override fun onFragmentReady(isSuccess: Boolean, data: ItemCollection) {
                val layoutManager = LinearLayoutManager(activity)
                lessons = data
                // The scroll listener is given the repository, the root view and the layout
                // manager. It is recreated together with the adapter on every load.
                val scrollListener = GroupedScrollListener(
                    presenter, view, layoutManager, false, "", CollectionUtils.emptyMap()
                )
                adapter = LessonsAdapter(
                    requireActivity(),
                    lessons!!,
                    scrollListener,
                    requireView(),
                    level,
                    featureId!!
                )
                recyclerView!!.layoutManager = layoutManager
                recyclerView!!.setHasFixedSize(true)
                // The base fragment's wrapAdapter decides what is actually attached. The
                // LessonsAdapter reference is kept separately so that updates and notifications
                // reach it.
                recyclerView!!.adapter = wrapAdapter(adapter!!)
                // Removing the previous listener stops repeated loads from stacking several
                // listeners on the same RecyclerView.
                currentScrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
                recyclerView!!.addOnScrollListener(scrollListener)
                currentScrollListener = scrollListener

                showTooltipIfNeeded()
            }
        })
    }

    class EmptyCallback : RefreshAction() {
        override fun execute() {}
    }

    class LessonsLoadCallback(private val action: RefreshAction?, private val fragment: LessonsFragment) : ResultCallback<ItemCollection>() {
        override fun onSuccess(data: ItemCollection) {
            // The refresh action runs first on both success and error, even when the fragment is
            // no longer ready.
            if (action != null) {
                action.execute()
            }

            if (!fragment.isReady()) {
                return
            }

            // The comparison uses equals. A different collection triggers a full reload with a new
            // adapter, while an equal one only redraws the existing rows.
            if (fragment.lessons != data) {
                fragment.loadLessons()
            } else if (fragment.adapter != null) {
                fragment.adapter!!.notifyDataSetChanged()
            }
        }

        override fun onError(errors: List<String?>?) {
            if (action != null) {
                action.execute()
            }
        }
    }

    class LessonIdComparator : DiffCallback<Lesson> {
        /**
         * Two lessons are treated as the same item when their ids match, which lets updateWith
         * find the row an incoming lesson replaces.
         */
        override fun isSameItem(oldItem: Lesson, newItem: Lesson): Boolean {
            return oldItem.id == newItem.id
        }
    }

    /**
     * EventBus calls this for posted ItemTypePair events. Only events whose type matches
     * Lesson.itemType() are parsed from JSON, and they are ignored until an adapter exists.
     */
    fun onEvent(event: ItemTypePair) {
        if (adapter != null && event.type == Lesson.itemType()) {
            adapter!!.updateWith(Lesson(JsonHelper.parseObject(event.item)), LessonIdComparator())
        }
    }
}
