/*
 * Hosts a tabbed pager of LeaderboardFragment pages, each configured through an arguments bundle.
 * onCreate reads the feature id, an optional team and the feature's ranking settings.
 * onLayoutReady then builds the tabs from those settings and from whether the screen was opened
 * from a team filter. On resume or refresh, only the page currently shown is asked to reload its
 * content.
 */
package app.ranking

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.events2.RefreshAction
import app.feature.OrganisationRepository
import app.feature2.FragmentTabAdapter
import app.json.JsonHelper
import app.json.Json
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.putLevel
import com.google.android.material.tabs.TabLayout
import io.aida.plato.models.Member
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class MultiLeaderboardFragment : BaseStarterFragment() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private var featureId73: String? = null
    private lateinit var pagerAdapter: FragmentTabAdapter
    private var currentTab = 0
    private lateinit var tabOptions: RankingSettings
    private var fromTeamFilter: Boolean = false
    private var team: Member? = null

    /**
     * Writes the keys that LeaderboardFragment.onCreate reads; with no team, "team_id" is an empty
     * string.
     */
    private fun createFragment(monthly: Boolean, useTeams: Boolean, filterByTeams: Boolean): LeaderboardFragment {
        val fragment = LeaderboardFragment()
        val args = Bundle()
        putLevel(args, level)
        args.putString("feature_id", featureId73)
        args.putBoolean("monthly", monthly)
        args.putBoolean("use_teams", useTeams)
        args.putBoolean("filter_by_teams", filterByTeams)
        args.putString("team_id", team?.id ?: "")
        fragment.arguments = args
        return fragment
    }

    override fun initViews() {
        themer.applyCardGradient(requireView())
        tabLayout = requireView().findViewById<View>(R.id.tabs) as TabLayout
        viewPager = requireView().findViewById<View>(R.id.pager) as ViewPager
        AppBarHelper.setup(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun applyTheme() {
        tabLayout.setBackgroundColor(themer.getDividerColor())
        tabLayout.setSelectedTabIndicatorColor(themer.getTabTextColor())
    }

    private fun setupPager() {
        populateTabs(viewPager)
    }

    private fun populateTabs(viewPager: ViewPager) {
        pagerAdapter = FragmentTabAdapter(childFragmentManager)
        // When the pager was already set up, the old fragments, tabs and views are cleared before
        // the new adapter is attached.
        if (viewPager.adapter != null) {
            (viewPager.adapter as FragmentTabAdapter).removeAllFragments()
            tabLayout.removeAllTabs()
            viewPager.adapter = null //invalidate view pager
            viewPager.removeAllViews()
        }
        var tabs = 0
        // Example: with teams on, filtering by teams on and no team filter, only the Teams tab is
        // added (tabs = 1), so the tab bar is hidden. When opened from a team filter with all-time
        // and monthly rankings on, the Teams tab is skipped and both ranking tabs are added (tabs
        // = 2).
        if (tabOptions.isUseTeams && !fromTeamFilter) {
            tabs++
            pagerAdapter.addFragment(createFragment(false, true, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.teams"))
        }
        if (tabOptions.isShowAllTimeRankings && (fromTeamFilter || !tabOptions.isFilterByTeams)) {
            tabs++
            pagerAdapter.addFragment(createFragment(false, false, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.all_time"))
        }
        if (tabOptions.isShowMonthlyRankings && (fromTeamFilter || !tabOptions.isFilterByTeams)) {
            tabs++
            pagerAdapter.addFragment(createFragment(true, false, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.monthly"))
        }
        // The tab bar is shown only when there is more than one page to switch between.
        if (tabs > 1) {
            tabLayout.setVisibility(View.VISIBLE)
        } else {
            tabLayout.setVisibility(View.GONE)
        }
        viewPager.adapter = pagerAdapter
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        tabLayout.setupWithViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // Records the index of the selected page.
                currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        themer.styleTabLayout(tabLayout)
        tabLayout.addOnTabSelectedListener(TabSelectionListener())
        // The first page is asked for content as soon as the pager is set up; the cast holds
        // because only createFragment pages are added.
        if (pagerAdapter.fragments.size > 0) {

            (pagerAdapter.fragments.get(0) as BaseStarterFragment).requestContent()
        }
    }


    class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab) {

        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }

    }


    override fun onLayoutReady() {
        setupPager()
        showTooltipIfNeeded()
    }

    override fun onScreenResumed() {
        // Reloads only the page currently shown; a null adapter or one without fragments is
        // skipped.
        val position = viewPager.currentItem
        val adapter = viewPager.adapter as FragmentTabAdapter?
        if (adapter != null && adapter.hasFragments()) {
            val baseFragment = adapter.getItem(position)
            baseFragment.requestContent()
        }
    }

    override fun refresh(action: RefreshAction) {
        //refresh the list
        onScreenResumed()
    }

    override fun bindViews() {

    }

    override fun contentLayoutId(): Int {
        return R.layout.multi_leaderboard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.apply {
            featureId73 = getString("feature_id")
            // "from_team_filter" reads as false when absent; the team is parsed from a JSON string
            // only when one was passed.
            fromTeamFilter = this.getBoolean("from_team_filter")
            val teamJson = getString("team")
            if (teamJson != null)
                team = Member(Json.INSTANCE.parseObject(teamJson))
            val organisation = OrganisationRepository(requireActivity(), level).cachedOrganisation
            // The double !! throws if "feature_id" is missing or the feature is not in the cached
            // organisation.
            tabOptions = RankingSettings(organisation.getFeatureById(featureId73!!)!!.getConfig())
        }
    }


}
