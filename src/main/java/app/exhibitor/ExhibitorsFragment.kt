/*
 * Shows the feature's exhibitors in a searchable list and keeps that list current from the server.
 * When the layout is ready, loadExhibitors() gets the list through ExhibitorFeature and builds a
 * new adapter and scroll listener. On resume or refresh, a remote fetch triggers a reload only
 * when the fragment is ready and the data differs from the list it holds. The search text is kept
 * in a field so it outlives each rebuilt adapter and is applied to the new one. onCreate must run
 * first, because it sets the feature id and the service that every load uses.
 */
package app.exhibitor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.RefreshAction
import app.feature.ResultCallback
import app.feature.ExhibitorFeature
import app.feature.FragmentGuard
import app.feed.GroupedScrollListener
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.views.ViewIds
import io.aida.plato.models.ChoiceList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class ExhibitorsFragment : BaseStarterFragment() {
    /**
     * Starts as an empty list, so the remote check in onScreenResumed always has a list to compare
     * against.
     */
    private var exhibitors: ChoiceList
    private var adapter: ExhibitorAdapter? = null
    /**
     * Holds the listener currently attached to the recycler view, so that a reload can detach it
     * before adding its replacement. Without this, each reload would add another listener.
     */
    private var scrollListener: GroupedScrollListener<*>? = null
    private var searchText: String = ""


    private lateinit var featureId: String

    private lateinit var exhibitorsService: ExhibitorFeature

    private var searchHelper: SearchBar? = null

    init {
        this.exhibitors = ChoiceList()
    }

    protected override fun contentLayoutId(): Int {
        return R.layout.exhibitors
    }

    
    protected override fun onLayoutReady() {
        this.loadExhibitors()
    }

    
    /**
     * Fetched data replaces the list and rebuilds the screen only when it is unequal to the held
     * list. Errors are ignored, so the current list stays on screen.
     */
    override fun onScreenResumed() {
        val service = this.exhibitorsService
        service.fetchRemote(object : ResultCallback<ChoiceList>() {
            override fun onSuccess(data: ChoiceList) {
                if (this@ExhibitorsFragment.isReady() && this@ExhibitorsFragment.exhibitors != data) {
                    this@ExhibitorsFragment.exhibitors = data
                    this@ExhibitorsFragment.loadExhibitors()
                }
            }


            override fun onError(errors: MutableList<String>) {
            }



        })
    }

    /**
     * A refresh action runs the same remote check as resuming; the action's contents are not read.
     */
    override fun refresh(data: RefreshAction) {
        this.onScreenResumed()
    }

    /**
     * Each load replaces the layout manager, adapter and scroll listener rather than updating the
     * existing ones.
     */
    private fun loadExhibitors() {
        val service = this.exhibitorsService
        service.loadInBackground(object : FragmentGuard<ChoiceList>(this) {
            override fun onFragmentReady(status: Boolean, data: ChoiceList) {
                val activity = this@ExhibitorsFragment.activity
                val layoutManager = LinearLayoutManager(activity)
                this@ExhibitorsFragment.exhibitors = data
                // This is the same layout manager that the recycler view is given below.
                val listener = GroupedScrollListener(
                    this@ExhibitorsFragment.exhibitorsService,
                    this@ExhibitorsFragment.view,
                    layoutManager,
                    false,
                    "",
                    emptyMap()
                )

                // Kept in a field so search can filter it. Until the first load it is null; text
                // typed before then is kept in searchText and applied below.
                this@ExhibitorsFragment.adapter = ExhibitorAdapter(
                    this@ExhibitorsFragment.requireActivity(),
                    this@ExhibitorsFragment.exhibitors,
                    listener,
                    this@ExhibitorsFragment.requireView(),
                    this@ExhibitorsFragment.level,
                    this@ExhibitorsFragment.featureId
                )
                // the adapter starts empty: the loaded list is handed to it as its first data
                this@ExhibitorsFragment.adapter!!.setPendingItems(this@ExhibitorsFragment.exhibitors)
                if (this@ExhibitorsFragment.searchText.isNotEmpty()) {
                    this@ExhibitorsFragment.adapter!!.setFilter(this@ExhibitorsFragment.searchText)
                }
                (this@ExhibitorsFragment.view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView).setLayoutManager(layoutManager)
                (this@ExhibitorsFragment.view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView).setHasFixedSize(true)
                (this@ExhibitorsFragment.view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView).setAdapter(
                    this@ExhibitorsFragment.wrapAdapter(
                        this@ExhibitorsFragment.adapter!!
                    )
                )
                // The order matters: first detach the previous listener, then attach the new one,
                // then store it for the next reload.
                val recyclerView = this@ExhibitorsFragment.view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView
                this@ExhibitorsFragment.scrollListener?.let { recyclerView.removeOnScrollListener(it) }
                recyclerView.addOnScrollListener(listener)
                this@ExhibitorsFragment.scrollListener = listener
                this@ExhibitorsFragment.showTooltipIfNeeded()
            }
        })
    }

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = this.getArguments()
        // A "feature_id" argument is required; if the arguments or that key are missing, the !!
        // calls throw.
        this.featureId = args!!.getString("feature_id")!!
        val activity = this.requireActivity()
        this.exhibitorsService = ExhibitorFeature(activity, this.level, this.featureId)
    }

    
    /**
     * Each newly inflated view gets a fresh SearchBar. Clearing searchText here stops an old query
     * from being reapplied by the next load.
     */
    override fun onViewInflated() {
        // A new view starts with an empty search bar.
        this.searchText = ""
        val searchBar = SearchBar()
        this.searchHelper = searchBar
        searchBar.bind(
            this.activity,
            this.requireView(),
            this.themer,
            false,
            null,
            object : SearchCallback() {
                override fun onSearchOpened() {
                }

                // Closing search goes through onTextChanged with an empty string, which clears the
                // stored text and passes an empty filter to the adapter.
                override fun onSearchClosed() {
                    onTextChanged("")
                }

                override fun onTextChanged(string: String) {
                    this@ExhibitorsFragment.searchText = string
                    // Before the first load the adapter is null, so only searchText changes;
                    // loadExhibitors applies that text once the adapter exists.
                    this@ExhibitorsFragment.adapter?.setFilter(string)
                }
            })
    }

    
    override fun bindViews() {
        RecyclerUtils.disableChangeAnimations(this.view?.findViewById<View>(ViewIds.recyclerView) as RecyclerView)
        val appbar = this.requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appbar)
    }

    
    override fun applyTheme() {
        val view = this.requireView()
        this.themer.applyCardGradient(view)
    }
}
