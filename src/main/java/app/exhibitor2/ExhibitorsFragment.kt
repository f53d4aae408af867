/*
 * Lists exhibitors in a RecyclerView, with a search bar that filters them. onCreate builds an
 * ExhibitorFeature loader from the "feature_id" argument, and onLayoutReady starts the first load.
 * Each load builds a fresh adapter, applies the current search term again and swaps the scroll
 * listener. Resuming or refreshing fetches the remote list and reloads only when the new list
 * differs from the one shown. searchText carries the term between the search callbacks and the
 * loads.
 */
package app.exhibitor2

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.RefreshAction
import app.exhibitor.ExhibitorAdapter as AdditionalFieldList
import app.feature.ResultCallback
import app.feature.ExhibitorFeature
import app.feature.FragmentGuard
import app.feed.GroupedScrollListener
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import io.aida.plato.models.ChoiceList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ExhibitorsFragment : BaseStarterFragment() {
    /**
     * Created in onCreate and used with !! by every load and fetch afterwards.
     */
    private var feedLoader: ExhibitorFeature? = null
    private var recyclerView: RecyclerView? = null
    private var exhibitorList: ChoiceList? = null
    private var adapter: AdditionalFieldList? = null
    private var featureId70: String? = null
    private var searchHelper: SearchBar? = null
    private var activeScrollListener: GroupedScrollListener<*>? = null
    private var searchText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments must hold "feature_id"; a missing bundle or a missing id throws here.
        featureId70 = arguments!!.getString("feature_id")
        feedLoader = ExhibitorFeature(requireActivity(), level, featureId70!!)
    }

    override fun bindViews() {
        // This must be set before a load's callback runs, because the callback uses recyclerView
        // with !!.
        recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        RecyclerUtils.disableChangeAnimations(recyclerView!!)
        val appBarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)
    }

    override fun contentLayoutId(): Int {
        return R.layout.exhibitors
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    override fun onLayoutReady() {
        loadExhibitors()
    }

    override fun onViewInflated() {
        // A new view starts with an empty search bar.
        searchText = ""
        searchHelper = SearchBar()
        searchHelper!!.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
            override fun onSearchOpened() {}

            override fun onSearchClosed() {
                // Closing the search clears the filter through the same path as typing an empty
                // term.
                onTextChanged("")
            }

            override fun onTextChanged(searchTerm: String) {
                // The adapter only exists after the first load; the term is kept and applied
                // when a load builds it.
                searchText = searchTerm
                if (adapter != null) {
                    adapter!!.setFilter(searchTerm)
                }
            }
        })
    }

    private fun loadExhibitors() {
        feedLoader!!.loadInBackground(object : FragmentGuard<ChoiceList>(this@ExhibitorsFragment) {
            override fun onFragmentReady(isOnline: Boolean, data: ChoiceList) {
                val layoutManager = LinearLayoutManager(activity)
                exhibitorList = data
                // Each load creates a new listener, and the previous one is removed below so that
                // only one stays attached.
                val scrollListener = GroupedScrollListener(feedLoader, view, layoutManager, false, "", emptyMap())
                adapter = AdditionalFieldList(requireActivity(), exhibitorList!!, scrollListener, requireView(), level, featureId70!!)
                // the adapter starts empty: the loaded list is handed to it as its first data
                adapter!!.setPendingItems(exhibitorList!!)
                if (searchText.isNotEmpty()) {
                    adapter!!.setFilter(searchText)
                }
                recyclerView!!.layoutManager = layoutManager
                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.adapter = wrapAdapter(adapter!!)
                // Without this removal, every reload would stack another listener onto the same
                // list.
                activeScrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
                activeScrollListener = scrollListener
                recyclerView!!.addOnScrollListener(scrollListener)
                showTooltipIfNeeded()
            }
        })
    }

    override fun onScreenResumed() {
        feedLoader!!.fetchRemote(object : ResultCallback<ChoiceList>() {
            override fun onSuccess(data: ChoiceList) {
                // The lists are compared with equals, so unchanged data skips the rebuild, and
                // nothing reloads unless isReady() is true.
                if (isReady() && exhibitorList != data) {
                    exhibitorList = data
                    loadExhibitors()
                }
            }

            // Fetch errors are ignored, and the list already shown stays on screen.
            override fun onError(errors: List<String?>?) {}
        })
    }

    /**
     * Every refresh action fetches again in the same way as resuming the screen.
     */
    override fun refresh(action: RefreshAction) {
        onScreenResumed()
    }
}
