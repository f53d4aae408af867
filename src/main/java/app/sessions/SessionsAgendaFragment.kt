/*
 * Shows an agenda of sessions as a ViewPager with one tab per day, plus a search bar and an
 * overlay for filtering by track and location. onCreate reads feature_id and layout, builds the
 * SessionsService and reads the feature's config. initViews then loads sessions in the background,
 * and setupPager rebuilds the tabs from the days returned. reload fetches remotely and rebuilds
 * only when the result differs from the current list. Filter choices and search text travel over
 * the default EventBus: the fragment listens only between onViewCreated and onDestroyView, and
 * SearchListener posts SearchQuery events.
 */
package app.sessions

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.models.LocationList5
import io.aida.plato.models.ModelList
import io.aida.plato.models.Sessions as SessionList2
import io.aida.plato.app.R
import io.sentry.Sentry
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.SessionsService
import app.feature2.FragmentTabAdapter as ViewPagerAdapter
import app.json.JsonObjectBuilder
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.DateUtils
import app.util.UiUtils
import app.util.putLevel
import de.greenrobot.event.EventBus
import app.views.ViewIds

class SessionsAgendaFragment : BaseStarterFragment() {

    /**
     * Latest session list. It is null until a load or fetch delivers one, and setupPager builds
     * nothing while it is null.
     */
    private var sessions: SessionList2? = null

    private var searchBar: SearchBar? = null

    /**
     * Day fragments in tab order, cleared and refilled on each pager rebuild.
     */
    private val dayFragments = ArrayList<SessionsFragment>()

    /**
     * Set only when onCreate finds the feature. Otherwise the activity is finished and this stays
     * uninitialised, so every read is guarded with isInitialized.
     */
    private lateinit var agendaConfig: FeatureFlags

    private lateinit var featureId: String

    private lateinit var sessionsService: SessionsService

    private lateinit var layout: String

    /**
     * Current track selection, replaced by each TrackLocationFilter event and passed to the filter
     * screen when it opens.
     */
    private var filteredTracks: ModelList = ModelList()

    private var filteredLocations: LocationList5 = LocationList5()

    /**
     * Hides the container, the dim overlay and the close button together. The close button and
     * each filter event both call this.
     */
    private fun hideFilterOverlay() {
        requireView().findViewById<FrameLayout>(ViewIds.filterContainer).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.filterOverlay).visibility = View.GONE
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).visibility = View.GONE
    }

    /**
     * Serialises both selections into a JSON string under "filter", next to level and feature_id,
     * so the filter screen opens showing what is already chosen.
     */
    private fun createFilterFragment(): BaseStarterFragment {
        val filterFragment = SessionFilterFragment()
        val filter = JsonObjectBuilder()
            .putString("tracks", filteredTracks.toString())
            .putString("locations", filteredLocations.toString())
            .build()
        val bundle = Bundle()
        bundle.putLevel(level)
        bundle.putString("feature_id", featureId)
        bundle.putString("filter", filter.toString())
        filterFragment.arguments = bundle
        return filterFragment
    }

    private fun loadSessions() {
        // The callback stores the list, rebuilds the pager and styles the tabs. An
        // IllegalStateException thrown on the way is swallowed without logging, unlike in reload.
        val callback = object : FragmentGuard<SessionList2>(this) {
            override fun onFragmentReady(success: Boolean, sessionList: SessionList2) {
                try {
                    sessions = sessionList
                    val pager = view!!.findViewById<ViewPager>(ViewIds.pager)
                    setupPager(pager)
                    themer.styleTabLayout(view!!.findViewById<TabLayout>(ViewIds.tabs))
                    showTooltipIfNeeded()
                } catch (e: IllegalStateException) {
                    //ignored
                }
            }
        }
        sessionsService.loadInBackground(callback)
    }

    private fun setupPager(pager: ViewPager) {
        // Removes the old adapter's fragments, the tabs and the pager's child views before a new
        // adapter is attached, so a rebuild starts from an empty pager and tab strip.
        if (pager.adapter != null) {
            (pager.adapter as ViewPagerAdapter).removeAllFragments()
            view!!.findViewById<TabLayout>(ViewIds.tabs).removeAllTabs()
            pager.removeAllViews()
            pager.adapter = null
        }
        val adapter = ViewPagerAdapter(childFragmentManager)
        sessions?.let {
            // Each day gets a fragment carrying level, feature_id, the ISO date and the layout,
            // and its tab is titled in day-month form.
            val days = it.getDays()
            dayFragments.clear()
            days.forEach { day ->
                val dayFragment = SessionsFragment()
                val bundle = Bundle()
                bundle.putLevel(level)
                bundle.putString("feature_id", featureId)
                bundle.putString("date", DateUtils.formatIsoDate(day))
                bundle.putString("layout", layout)
                dayFragment.arguments = bundle
                dayFragments.add(dayFragment)
                val title = DateUtils.formatDayMonth(day)
                adapter.addFragment(dayFragment, title)
            }
            pager.adapter = adapter
            view!!.findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(pager)
            // Five or more days make the tabs scrollable. Four or fewer use fixed mode, so for
            // example three days share the strip's width.
            if (days.size > 4) {
                view!!.findViewById<TabLayout>(ViewIds.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            } else {
                view!!.findViewById<TabLayout>(ViewIds.tabs).tabMode = TabLayout.MODE_FIXED
            }
            // Only the first day's fragment is asked for its content at build time.
            if (adapter.count > 0) {
                (adapter.fragments[0] as BaseStarterFragment).requestContent()
            }
        }
    }

    override fun initViews() {
        loadSessions()
    }


    override fun reload() {
        val callback = object : ResultCallback<SessionList2>() {

            // A list equal to the current one leaves the pager untouched. A different one triggers
            // loadSessions, which runs the background load again and overwrites sessions in its
            // own callback rather than building from sessionList directly.
            override fun onSuccess(sessionList: SessionList2) {
                if (isReady()) {
                    try {
                        if (sessions != sessionList) {
                            sessions = sessionList
                            loadSessions()
                        }
                    } catch (e: IllegalStateException) {
                        Sentry.captureException(e)
                    }
                }
            }


            // Fetch errors are dropped and the agenda already shown stays.
            override fun onError(errors: List<String>?) {
                //ignored
            }
        }
        sessionsService.fetchRemote(callback)
    }


    /**
     * Every refresh action, whatever its kind, leads to a remote reload.
     */
    override fun refresh(action: RefreshAction) {
        reload()
    }


    override fun bindViews() {
        searchBar = SearchBar()
        searchBar?.bind(activity, view, themer, false, null, SearchListener())
        // Each click builds a fresh filter fragment from the current selection. It shows the
        // container, close button and overlay, then puts the fragment into R.id.filter_view
        // through the activity's fragment manager, not childFragmentManager.
        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setOnClickListener {
            val filterFragment = createFilterFragment()
            requireView().findViewById<FrameLayout>(ViewIds.filterContainer).visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(ViewIds.filterContainer).bringToFront()
            requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.filterOverlay).visibility = View.VISIBLE
            val childTransaction = activity?.supportFragmentManager?.beginTransaction()
            childTransaction?.replace(R.id.filter_view, filterFragment)
            childTransaction?.commit()
            filterFragment.requestContent()
            // Raised after the container was brought forward, so the close button draws above it.
            requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).bringToFront()
            requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).setOnClickListener {
                hideFilterOverlay()
            }
        }
    }


    override fun onViewInflated() {
        // The search bar shows only when the config exists and enables search.
        requireView().findViewById<View>(ViewIds.searchBar).visibility = if (::agendaConfig.isInitialized && agendaConfig.searchEnabled()) View.VISIBLE else View.GONE
    }

    override fun applyTheme() {
        val view = requireView().findViewById<View>(ViewIds.background)
        themer.applyCardGradient(view)
        requireView().findViewById<TabLayout>(ViewIds.tabs).setBackgroundColor(themer.dividerColor)
        requireView().findViewById<TabLayout>(ViewIds.tabs).setSelectedTabIndicatorColor(themer.tabTextColor)
        themer.styleTabLayout(requireView().findViewById<TabLayout>(ViewIds.tabs))
        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setColorNormal(themer.secondaryColor)
        // The filter button's icon is tinted with the primary text colour on a button drawn in the
        // secondary colour.
        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(activity?.resources, UiUtils.getTintedBitmap(activity,
            R.drawable.floating_filter, themer.primaryTextColor)))
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).setImageBitmap(UiUtils.getTintedBitmap(activity,
            R.drawable.close_filled, themer.subtleTextColor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = requireArguments()
        // Both arguments are required, and the !! throws if either is missing.
        featureId = extras.getString("feature_id")!!
        layout = extras.getString("layout")!!
        val activity = requireActivity()
        // The service is built before the feature lookup, so it exists even when the activity is
        // then finished.
        sessionsService = SessionsService(activity, featureId, level)
        val cache = level.openCache(activity)
        val network = cache.cachedOrganisation
        val feature = network.getFeatureById(featureId)
        if (feature != null) {
            agendaConfig = FeatureFlags(feature.config)
        } else {
            this.activity?.finish()
        }
    }


    override fun onDestroyView() {
        // Pairs with the registration in onViewCreated, so events arrive only while a view exists.
        // The requireView calls in onEvent depend on this.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }


    /**
     * The icon reflects whether anything is filtered. Empty tracks and empty locations give the
     * plain icon, while empty tracks with one location gives the filled one. The overlay closes in
     * both cases.
     */
    fun onEvent(event: TrackLocationFilter) {
        filteredTracks = event.tracks
        filteredLocations = event.locations
        if (event.tracks.isEmpty() && event.locations.isEmpty()) {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(resources, UiUtils.getTintedBitmap(activity,
                R.drawable.floating_filter, themer.primaryTextColor)))
        } else {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(resources, UiUtils.getTintedBitmap(activity,
                R.drawable.floating_filter_filled, themer.primaryTextColor)))
        }
        hideFilterOverlay()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here rather than in onCreate ties event delivery to the view's lifetime.
        EventBus.getDefault().register(this)
    }


    override fun onLayoutReady() {
        super.onLayoutReady()
        // The filter button shows only when the config exists and allows filters.
        if (::agendaConfig.isInitialized && agendaConfig.allowFilters()) {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).visibility = View.GONE
        }
    }


    override fun contentLayoutId(): Int {
        return R.layout.sessions_agenda
    }

    /**
     * Closing the search posts an empty query, so listeners go back to the unfiltered state. Each
     * text change posts the whole current text, and opening posts nothing.
     */
    class SearchListener : SearchCallback() {

        override fun onSearchClosed() {
            EventBus.getDefault().post(SearchQuery(""))
        }


        override fun onSearchOpened() {}


        override fun onTextChanged(query: String) {
            EventBus.getDefault().post(SearchQuery(query))
        }
    }
}
