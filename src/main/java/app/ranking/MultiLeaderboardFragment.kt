package app.ranking

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.events2.RefreshAction
import app.feature.OrganisationRepository
import app.feature2.FragmentTabAdapter
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.putLevel
import com.google.android.material.tabs.TabLayout
import io.aida.plato.models.Team
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Tab container holding one LeaderboardFragment per enabled ranking. The tab set comes from the
 * feature's RankingSettings.
 */
class MultiLeaderboardFragment : BaseStarterFragment() {

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private var featureId73: String? = null
    private lateinit var pagerAdapter: FragmentTabAdapter
    private var currentTab = 0
    private lateinit var tabOptions: RankingSettings
    private var fromTeamFilter: Boolean = false
    private var team: Team? = null

    private fun createFragment(monthly: Boolean, useTeams: Boolean, filterByTeams: Boolean): LeaderboardFragment {
        val fragment = LeaderboardFragment()
        val args = Bundle()
        putLevel(args, level)
        args.putString("feature_id", featureId73)
        args.putBoolean("monthly", monthly)
        args.putBoolean("use_teams", useTeams)
        args.putBoolean("filter_by_teams", filterByTeams)
        // An absent team is passed as an empty id.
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
        // When rebuilding, old child fragments and pages are cleared and the adapter detached
        // before the new adapter is attached.
        if (viewPager.adapter != null) {
            (viewPager.adapter as FragmentTabAdapter).removeAllFragments()
            tabLayout.z()
            viewPager.adapter = null //invalidate view pager
            viewPager.removeAllViews()
        }
        var tabs = 0
        // The Teams tab is left out when opened from a team filter.
        if (tabOptions.isUseTeams && !fromTeamFilter) {
            tabs++
            pagerAdapter.addFragment(createFragment(false, true, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.teams"))
        }
        // With filter-by-teams on and not coming from a team filter, user tabs are hidden. For
        // example, if teams and both rankings are enabled, only the Teams tab remains, tabs is 1,
        // and the strip is hidden.
        if (tabOptions.isShowAllTimeRankings && (fromTeamFilter || !tabOptions.isFilterByTeams)) {
            tabs++
            pagerAdapter.addFragment(createFragment(false, false, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.all_time"))
        }
        if (tabOptions.isShowMonthlyRankings && (fromTeamFilter || !tabOptions.isFilterByTeams)) {
            tabs++
            pagerAdapter.addFragment(createFragment(true, false, tabOptions.isFilterByTeams), localiser.getString("leaderboard.labels.monthly"))
        }
        // The tab strip shows only when there is more than one tab to choose from.
        if (tabs > 1) {
            tabLayout.setVisibility(View.VISIBLE)
        } else {
            tabLayout.setVisibility(View.GONE)
        }
        viewPager.adapter = pagerAdapter
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE)
        tabLayout.setupWithViewPager(viewPager)

        viewPager.c(object : ViewPager.j_2 {
            override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun c(position: Int) {
                currentTab = position
            }

            override fun b(state: Int) {

            }

        })
        themer.styleTabLayout(tabLayout)
        tabLayout.c(TabSelectionListener())
        // Only the first tab's content is requested here.
        if (pagerAdapter.fragments.size > 0) {

            (pagerAdapter.fragments.get(0) as BaseStarterFragment).requestContent()
        }
    }


    class TabSelectionListener : TabLayout.d_2 {
        override fun a(tab: TabLayout.Tab) {

        }

        override fun b(tab: TabLayout.Tab) {

        }

        override fun c(tab: TabLayout.Tab) {

        }

    }


    override fun loadContent() {
        setupPager()
        showTooltipIfNeeded()
    }

    override fun refresh() {
        // Only the page currently shown is reloaded.
        val position = viewPager.currentItem
        val adapter = viewPager.adapter as FragmentTabAdapter?
        if (adapter != null && adapter.hasFragments()) {
            val baseFragment = adapter.getItem(position)
            baseFragment.requestContent()
        }
    }

    override fun onRefreshAction(action: RefreshAction) {
        //refresh the list
        refresh()
    }

    override fun setupSearch() {

    }

    override fun getLayoutId(): Int {
        return R.layout.multi_leaderboard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.apply {
            featureId73 = getString("feature_id")
            // Defaults to false when absent.
            fromTeamFilter = this.getBoolean("from_team_filter")
            val teamJson = getString("team")
            // The team argument is optional. The team stays null without it.
            if (teamJson != null)
                team = Team(JsonHelper.parseObject(teamJson))
            val organisation = OrganisationRepository(requireActivity(), level).cachedOrganisation
            // Throws if feature_id is missing or the cached organisation has no feature with that
            // id.
            tabOptions = RankingSettings(organisation.getFeatureById(featureId73!!)!!.getConfig())
        }
    }


}
