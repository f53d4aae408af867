/*
 * Shows the presentations of one feature in a RecyclerView. onCreate builds a
 * PresentationListRepository from the feature_id argument, onLayoutReady loads the list in the
 * background, and presentationsRecyclerListener builds the adapter and scroll listener once the
 * fragment is ready. Each resume fetches the list from the server, and LoadCallback reloads only
 * when the fetched list differs from the one shown. Like events from PresentationViewHolder arrive
 * through EventBus between onViewCreated and onDestroyView and update single rows.
 */
package app.presentation

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import feature.Callback
import app.feature.ResultCallback
import app.feature.FragmentGuard
import app.feature.PresentationListRepository
import app.events2.RefreshAction
import app.feed.GroupedScrollListener
import app.likes.ItemTypePair
import app.json.JsonHelper
import app.recycler.RecyclerUtils
import app.ui.base.BaseStarterFragment
import app.diff.DiffCallback
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.org.R
import de.greenrobot.event.EventBus

class PresentationsFragment : BaseStarterFragment() {
    private var adapter: PresentationAdapter? = null
    /**
     * Holds the list last handed to the adapter, which LoadCallback compares fetched data against.
     */
    private var feature: PresentationList? = null
    private var featureId: String? = null
    private var presenter: PresentationListRepository? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Kept so that a reload can detach the previous scroll listener before adding the new one.
     */
    private var scrollListener: GroupedScrollListener<*>? = null

    // Reloads the list only when the fetched data differs from what is shown
    class LoadCallback(private val action: RefreshAction?, private val fragment: PresentationsFragment) : ResultCallback<PresentationList>() {

        override fun onSuccess(featurePresentation: PresentationList) {
            // The caller's action runs on success and on error alike.
            action?.execute()
            // The reload is skipped unless isReady() holds and the fetched list differs from
            // feature, so equal data leaves the shown list untouched.
            if (this.fragment.isReady() && this.fragment.feature != featurePresentation) {
                this.fragment.loadPresentations()
            }
        }

        override fun onError(errors: List<String>) {
            action?.execute()
        }
    }

    class NoOpCallback : RefreshAction() {
        /**
         * Used by onScreenResumed, where nothing has to follow the fetch.
         */
        override fun execute() {
        }
    }

    inner class presentationsRecyclerListener : FragmentGuard<PresentationList>(this@PresentationsFragment) {

        /**
         * Runs on each load, so the layout manager, adapter and scroll listener are rebuilt each
         * time and feature is replaced with the loaded list.
         */
        override fun onFragmentReady(cached: Boolean, feature: PresentationList) {
            val layoutManager = LinearLayoutManager(this@PresentationsFragment.activity)
            this@PresentationsFragment.feature = feature
            val scrollListener = GroupedScrollListener(presenter, this@PresentationsFragment.view, layoutManager, false, "", emptyMap())

            this@PresentationsFragment.adapter = PresentationAdapter(requireActivity(), this@PresentationsFragment.feature!!, scrollListener, requireView(), level, featureId!!, themer, localiser)
            this@PresentationsFragment.recyclerView!!.setLayoutManager(layoutManager)
            this@PresentationsFragment.recyclerView!!.setHasFixedSize(true)
            recyclerView!!.setAdapter(wrapAdapter((adapter)!!))
            // Removing the old listener first keeps repeated loads from stacking scroll listeners
            // on the same RecyclerView.
            this@PresentationsFragment.scrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
            this@PresentationsFragment.scrollListener = scrollListener
            recyclerView!!.addOnScrollListener(scrollListener)
            // the adapter starts empty: the loaded list is handed to it as its first data
            adapter!!.setPendingItems(feature)
            showTooltipIfNeeded()
        }
    }

    class PresentationComparator : DiffCallback<Presentation> {
        override fun isSameItem(t1: Presentation, t2: Presentation): Boolean {
            // Rows are matched by identity, so an updated presentation replaces the row that has
            // the same identity.
            return t1.identity == t2.identity
        }
    }

    override fun initViews() {
        recyclerView = requireView().findViewById<View>(R.id.list) as RecyclerView
        requireView().findViewById<View>(R.id.loading_container).visibility = View.GONE
        RecyclerUtils.disableChangeAnimations(this.recyclerView)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun contentLayoutId(): Int {
        return R.layout.presentations
    }

    override fun bindViews() {
        subscriptions.bind(this, themer)
    }

    override fun onLayoutReady() {
        loadPresentations()
    }

    override fun onScreenResumed() {
        // Every resume triggers a remote fetch, and the list is redrawn only if LoadCallback finds
        // changed data.
        refresh(NoOpCallback())
    }

    override fun refresh(action: RefreshAction) {
        presenter!!.fetchRemote(LoadCallback(action, this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A feature_id argument is required; the !! here and in the next line throw without it.
        this.featureId = arguments!!.getString("feature_id")
        presenter = PresentationListRepository(requireActivity(), this.featureId!!, level)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view and undone in onDestroyView, so events reach the
        // fragment only while it has a view.
        EventBus.getDefault().register(this)
    }

    // Updates the matching row when a presentation is liked or unliked elsewhere
    fun onEvent(event: ItemTypePair) {
        // Events that arrive before the first load has built the adapter are ignored.
        if (this.adapter != null) {
            if (event.type == "Presentation" /* = Presentation.TYPE_NAME: Kotlin reads Presentation.Companion as the nested class */) {
                // The event's item string is parsed as a JSON object into a Presentation, which
                // replaces the row with the same identity.
                adapter!!.updateWith(Presentation(JsonHelper.parseObject(event.item)), PresentationComparator())
            }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun loadPresentations() {
        // The result reaches onFragmentReady through the FragmentGuard listener; both the first
        // load and refreshes with changed data go this way.
        presenter!!.loadInBackground(presentationsRecyclerListener())
    }
}
