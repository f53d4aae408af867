/*
 * Shows a feature's sessions as one tab per day, each tab holding a LiveSessionsFragment, with a
 * search bar and a filter overlay on top. onCreate reads the arguments, builds the SessionsService
 * and looks up the feature's flags in the cached organisation. Once the layout is ready,
 * loadSessions fills the pager, and refreshContent then fetches from the server and rebuilds the
 * pager only when the result differs. Filter choices go out to SessionFilterFragment as JSON
 * arguments and come back as a TracksAndLocations event, while search text is posted as
 * SearchQuery events. The event bus is registered in onViewCreated and unregistered in
 * onDestroyView, so onEvent only runs while the view exists.
 */
package app.agenda
import app.views.ViewIds

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.SessionsService
import app.json.JsonObjectBuilder
import app.search.SearchBar
import app.search.SearchCallback
import app.sessions.FeatureFlags
import app.ui.base.BaseStarterFragment
import app.util.DateUtils
import app.util.UiUtils
import app.util.putLevel
import com.google.android.material.tabs.TabLayout
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import app.feature2.FragmentTabAdapter
import io.aida.plato.models.LocationList5
import io.aida.plato.models.ModelList
import io.aida.plato.models.Sessions
import io.aida.plato.app.R
import io.sentry.Sentry
import de.greenrobot.event.EventBus

class SessionsAgendaFragment : BaseStarterFragment() {
    /**
     * Set only when the feature id is found in the cached organisation; onViewInflated and
     * onLayoutReady check isInitialized before reading it.
     */
    private lateinit var agendaConfig: FeatureFlags
    /**
     * Stays null until the first load delivers data; while it is null, setupViewPager builds no
     * tabs and leaves the pager without an adapter.
     */
    private var sessionData: Sessions? = null
    private lateinit var sessionsService: SessionsService
    private lateinit var featureId: String
    private lateinit var layout: String
    /**
     * Cleared and refilled on every pager rebuild, one fragment per day in the order getDays
     * returns.
     */
    private val dayFragments = ArrayList<LiveSessionsFragment>()
    private lateinit var filterPanel: SearchBar
    /**
     * The last track selection from onEvent, empty at start; createFilterFragment passes it as a
     * string so the filter screen reopens with the same choice.
     */
    private var filteredTracks: ModelList = ModelList()
    private var filteredLocations: LocationList5 = LocationList5()

    /**
     * Fetched data replaces sessionData only when it is not equal to the current value, so a
     * refresh with unchanged sessions leaves the tabs as they are.
     */
    private fun refreshContent() {
        sessionsService.fetchRemote(object : app.feature.ResultCallback<Sessions>() {
            override fun onSuccess(data: Sessions) {
                // A result that arrives after the fragment stops being ready is dropped rather
                // than touching the views.
                if (isReady()) {
                    try {
                        if (sessionData != data) {
                            sessionData = data
                            loadSessions()
                        }
                    } catch (e: IllegalStateException) {
                        Sentry.captureException(e)
                    }
                }
            }

            // Errors are ignored, so the sessions already shown stay on screen.
            override fun onError(errors: List<String>?) {
            }
        })
    }

    override fun initViews() {
        filterPanel = SearchBar()
        filterPanel.bind(activity, view, themer, false, null, FilterListener())
        // The floating button opens the filter overlay; whether it is visible at all is set in
        // onLayoutReady.
        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton)
                .setOnClickListener { view -> showFilterView(view) }
    }

    override fun onViewInflated() {
        // Without flags, for example after onCreate finished the activity, the search bar keeps
        // its layout visibility.
        if (!::agendaConfig.isInitialized) return
        requireView().findViewById<View>(ViewIds.searchBar)
                .visibility = if (agendaConfig.searchEnabled()) View.VISIBLE else View.GONE
    }

    override fun onLayoutReady() {
        super.onLayoutReady()
        if (!::agendaConfig.isInitialized) return
        // The filter button is shown only when the feature flags allow filters.
        if (agendaConfig.allowFilters()) {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).visibility = View.GONE
        }
        // The cached sessions show first; the fetch then replaces them when the server's differ.
        loadContent()
        refreshContent()
    }

    override fun bindViews() {
    }

    override fun applyTheme() {
        val gradient = requireView().findViewById<View>(R.id.background)
        themer.applyCardGradient(gradient)
        requireView().findViewById<TabLayout>(ViewIds.tabs).setBackgroundColor(themer.dividerColor)
        requireView().findViewById<TabLayout>(ViewIds.tabs).setSelectedTabIndicatorColor(themer.tabTextColor)

        themer.styleTabLayout(requireView().findViewById(ViewIds.tabs))

        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setColorNormal(themer.secondaryColor)
        requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(activity?.resources, UiUtils.getTintedBitmap(activity, R.drawable.floating_filter, themer.primaryTextColor)))
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.close_filled, themer.subtleTextColor))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A missing "feature_id" or "layout" argument throws here, because of the non-null
        // assertion.
        featureId = args.getString("feature_id")!!
        layout = args.getString("layout")!!

        // The service is tied to this feature and to the level held by the base fragment; every
        // later load and fetch goes through it.
        sessionsService = SessionsService(requireActivity(), featureId, level)

        val organisation = level.openCache(requireActivity()).cachedOrganisation
        // When the feature id is not in the cached organisation, the activity is finished and
        // agendaConfig stays uninitialised; the view callbacks then skip the parts that read it.
        organisation.getFeatureById(featureId)?.let {
            agendaConfig = FeatureFlags(it.config)
        } ?: run {
            activity?.finish()
        }
    }

    private fun showFilterView(view: View) {
        // A new filter fragment is built on each opening, so it always starts from the current
        // filteredTracks and filteredLocations.
        val filterFragment = createFilterFragment()
        requireView().findViewById<FrameLayout>(ViewIds.filterContainer).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(ViewIds.filterContainer).bringToFront()
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).visibility = View.VISIBLE
        requireView().findViewById<View>(ViewIds.filterOverlay).visibility = View.VISIBLE
        // Places the filter fragment into the filter container of the host activity
        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.replace(R.id.filter_view, filterFragment)?.commit()
        filterFragment.requestContent()
        // Brought to the front after the transaction, so the close button stays above the filter
        // content.
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).bringToFront()
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).setOnClickListener {
            onCloseFilterClicked(it)
        }
    }

    private fun createFilterFragment(): BaseStarterFragment {
        val fragment = SessionFilterFragment()
        // Both lists are turned into strings and stored inside one JSON object under "tracks" and
        // "locations", which is then passed as the "filter" argument.
        val tracks = filteredTracks.toString()
        val locations = filteredLocations.toString()

        val filter = JsonObjectBuilder()
                .putString("tracks", tracks)
                .putString("locations", locations)
                .build()

        val args = Bundle()
        args.putLevel(level)
        args.putString("feature_id", featureId)
        args.putString("filter", filter.toString())
        fragment.arguments = args
        return fragment
    }

    private fun loadContent() {
        loadSessions()
    }

    private fun loadSessions() {
        // FragmentGuard runs the callback for this fragment; the data then becomes sessionData and
        // the pager, tab styling and tooltip are rebuilt from it.
        sessionsService.loadInBackground(object : FragmentGuard<Sessions>(this) {
            override fun onFragmentReady(success: Boolean, data: Sessions) {
                try {
                    sessionData = data
                    // view!! throws if the view is gone by the time data arrives.
                    setupViewPager(view!!.findViewById(ViewIds.pager))
                    themer.styleTabLayout(view!!.findViewById(ViewIds.tabs))
                    showTooltipIfNeeded()
                } catch (e: IllegalStateException) {
                    Sentry.captureException(e)
                }
            }
        })
    }

    private fun onCloseFilterClicked(view: View) {
        hideFilterOverlay()
    }

    private fun hideFilterOverlay() {
        requireView().findViewById<FrameLayout>(ViewIds.filterContainer).visibility = View.GONE
        requireView().findViewById<View>(ViewIds.filterOverlay).visibility = View.GONE
        requireView().findViewById<CircleImageView>(ViewIds.closeFilterButton).visibility = View.GONE
    }

    override fun refresh(action: RefreshAction) {
        refreshContent()
    }

    /**
     * Removes the old adapter's fragments, tabs and page views before building a new adapter, so a
     * reload does not stack duplicate tabs.
     */
    private fun setupViewPager(viewPager: ViewPager) {
        //clear existing
        val exisitingApter = viewPager.adapter
        if (exisitingApter != null) {
            (exisitingApter as FragmentTabAdapter).removeAllFragments()
            view!!.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }
        val adapter = FragmentTabAdapter(childFragmentManager)
        sessionData?.let {
            val days = it.getDays()
            dayFragments.clear()
            for (day in days) {
                val daysFragment = LiveSessionsFragment()
                val args = Bundle()
                args.putLevel(level)
                args.putString("feature_id", featureId)
                // Each day fragment gets its day as an ISO date, while the tab title uses the day
                // and month format.
                args.putString("date", DateUtils.formatIsoDate(day))
                args.putString("layout", layout)
                daysFragment.arguments = args
                dayFragments.add(daysFragment)
                val title = DateUtils.formatDayMonth(day)
                adapter.addFragment(daysFragment, title)
            }
            viewPager.adapter = adapter
            view!!.findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(viewPager)
            // Five or more days make the tabs scrollable; four or fewer use fixed tabs that share
            // the width.
            if (days.size > 4)
                view!!.findViewById<TabLayout>(ViewIds.tabs).tabMode = TabLayout.MODE_SCROLLABLE
            else
                view!!.findViewById<TabLayout>(ViewIds.tabs).tabMode = TabLayout.MODE_FIXED
            // Only the first day fragment is asked for its content here, so the opening tab has
            // data without waiting for a swipe.
            if (adapter.count > 0) {
                (adapter.fragments[0] as BaseStarterFragment).requestContent()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so TracksAndLocations events reach
        // onEvent only while the view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun contentLayoutId(): Int = R.layout.sessions_agenda

    /**
     * Passes search bar changes to the event bus as SearchQuery events.
     */
    private class FilterListener : SearchCallback() {
        override fun onSearchOpened() {

        }

        override fun onSearchClosed() {
            // Closing the search posts an empty query, which clears any text search for listeners
            // of SearchQuery.
            EventBus.getDefault().post(SearchQuery(""))
        }

        override fun onTextChanged(text: String) {
            // Posted on every text change, with no delay or batching.
            EventBus.getDefault().post(SearchQuery(text))
        }
    }

    // Receives the selected filters posted on the event bus
    fun onEvent(tracksAndLocations: TracksAndLocations) {
        // Stored here so the next createFilterFragment call passes the same selection back to the
        // filter screen.
        filteredTracks = tracksAndLocations.tracks
        filteredLocations = tracksAndLocations.locations

        // With no track and no location selected the button shows the outline icon, and with at
        // least one selected it shows the filled icon.
        if (tracksAndLocations.tracks.isEmpty() && tracksAndLocations.locations.isEmpty()) {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(resources, UiUtils.getTintedBitmap(activity, R.drawable.floating_filter, themer.primaryTextColor)))
        } else {
            requireView().findViewById<FloatingActionButton>(ViewIds.filterButton).setIconDrawable(BitmapDrawable(resources, UiUtils.getTintedBitmap(activity, R.drawable.floating_filter_filled, themer.primaryTextColor)))
        }
        // Receiving a selection also closes the overlay, the same way the close button does.
        hideFilterOverlay()
    }


}
