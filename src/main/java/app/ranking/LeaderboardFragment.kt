/*
 * Shows one ranking list, either of teams or of users, chosen by the "use_teams" argument, and
 * fills it from one of two loaders. onCreate reads the arguments and seeds the team list from the
 * cached organisation, and onLayoutReady then calls loadData, which builds a fresh layout manager
 * and adapter whenever data arrives. onScreenResumed, also reached through refresh, first rebinds
 * the visible rows and then fetches remote data, reloading only when that data differs from the
 * list held. The search bar filters whichever adapter exists.
 */
package app.ranking

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events2.RefreshAction
import app.feature.FragmentGuard
import app.feature.LeaderboardFeed
import app.feature.LeaderboardFeed2
import app.feature.ResultCallback
import app.json.JsonObjectBuilder
import app.recycler.RecyclerUtils
import app.search.SearchBar
import app.search.SearchCallback
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import io.aida.plato.models.Member
import io.aida.plato.models.PostList11
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class LeaderboardFragment : BaseStarterFragment() {


    private lateinit var recyclerView: RecyclerView
    /**
     * Seeded in onCreate from the cached organisation and replaced on each team load, so the
     * comparison in onScreenResumed always has a value.
     */
    private lateinit var teams: PostList11
    /**
     * Only one of the two adapters is set, depending on useTeams; both stay null until the first
     * load, so the ?. calls before then do nothing.
     */
    private var adapter: UserLeaderboardAdapter? = null
    private var teamsAdapter: TeamLeaderboardAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private lateinit var leaderboardLoader: LeaderboardFeed
    private lateinit var teamsLoader: LeaderboardFeed2
    private var featureId72: String? = null
    private var searchHelper: SearchBar? = null
    private var monthly = false
    private var useTeams = false
    private var filterByTeams = false
    private var teamId: String? = null
    /**
     * Starts as an empty list so the remote comparison has something to compare against before any
     * load finishes.
     */
    private var leaderboard = UserList()

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        RecyclerUtils.disableChangeAnimations(recyclerView)
        AppBarHelper.setup(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
    }

    private fun loadData() {
        if (useTeams) {
            teamsLoader.loadInBackground(object : FragmentGuard<PostList11>(this) {
                override fun onFragmentReady(ready: Boolean, data: PostList11) {
                    teams = data
                    // The points argument is evaluated before the row is added, so the overall
                    // row's value comes only from the real teams.
                    if (filterByTeams) {
                        // Prepend an "overall" entry holding the combined points
                        teams.add(0, Member(JsonObjectBuilder()
                            .putString("name", localiser.getString("leaderboard.labels.overall"))
                            .putInt("points", teams.totalNetVotes())
                            .build()))
                    }
                    // A new layout manager is made on every load; onScreenResumed passes this
                    // field to find the visible rows.
                    layoutManager = LinearLayoutManager(activity)
                    // featureId72!! throws if the "feature_id" argument was missing.
                    teamsAdapter = TeamLeaderboardAdapter(requireActivity(), teams, level, featureId72!!, filterByTeams)
                    recyclerView.layoutManager = layoutManager
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = teamsAdapter
                    showTooltipIfNeeded()
                }
            })
        } else {
            // The loader is rebuilt on each call from the current arguments; a null team id is
            // passed on as an empty string.
            leaderboardLoader = LeaderboardFeed(requireActivity(), featureId72!!, teamId
                ?: "", level, monthly)
            leaderboardLoader.loadInBackground(object : FragmentGuard<UserList>(this) {
                override fun onFragmentReady(ready: Boolean, data: UserList) {
                    leaderboard = data
                    layoutManager = LinearLayoutManager(activity)
                    adapter = UserLeaderboardAdapter(requireActivity(), leaderboard, level, featureId72!!, monthly)
                    recyclerView.layoutManager = layoutManager
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = adapter
                    showTooltipIfNeeded()
                }
            })
        }
    }

    override fun onLayoutReady() {
        loadData()
    }

    /**
     * Rebinds only the visible rows of whichever adapter exists, then checks the server for newer
     * data.
     */
    override fun onScreenResumed() {
        adapter?.let {
            RecyclerUtils.notifyItemRangeChangedVisible(it, layoutManager)
        }

        teamsAdapter?.let {
            RecyclerUtils.notifyItemRangeChangedVisible(it, layoutManager)
        }

        if (useTeams) {
            teamsLoader.fetchRemote(object : ResultCallback<PostList11>() {
                override fun onSuccess(data: PostList11) {
                    // A result that arrives while isReady() is false is dropped.
                    if (isReady()) {
                        // Reloads only when the fetched list is not equal to the one shown, so an
                        // unchanged response leaves the list and its scroll position alone.
                        if (teams != data)
                            loadData()
                    }
                }

                // Errors are ignored and the current list stays on screen.
                override fun onError(errors: MutableList<String>?) {

                }
            })
        } else {
            // Rebuilt before fetching so the fetch uses the same feature, team and monthly
            // settings as loadData.
            leaderboardLoader = LeaderboardFeed(requireActivity(), featureId72!!, teamId
                ?: "", level, monthly)
            leaderboardLoader.fetchRemote(object : ResultCallback<UserList>() {
                override fun onSuccess(data: UserList) {
                    if (isReady())
                        if (leaderboard != data)
                            loadData()
                }

                override fun onError(errors: MutableList<String>?) {

                }
            })

        }

    }

    /**
     * Every refresh action takes the same path as a resume.
     */
    override fun refresh(action: RefreshAction) {
        onScreenResumed()
    }

    override fun bindViews() {
        searchHelper = SearchBar()
        searchHelper!!.bind(activity, requireView(), themer, false, null, object : SearchCallback() {
            override fun onTextChanged(s: String) {
                // Both adapters are called, but only the non-null one has any effect.
                adapter?.filter(s)
                teamsAdapter?.filter(s)
            }

            override fun onSearchOpened() {}
            override fun onSearchClosed() {
                // Closing the search clears the filter by applying an empty query.
                onTextChanged("")
            }
        })
    }

    override fun contentLayoutId(): Int {
        return R.layout.leaderboard
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without arguments; the keys match those
        // written by MultiLeaderboardFragment.createFragment.
        arguments!!.apply {
            featureId72 = getString("feature_id")
            monthly = getBoolean("monthly", false)
            useTeams = getBoolean("use_teams", false)
            filterByTeams = getBoolean("filter_by_teams", false)
            teamId = getString("team_id")
        }
        teams = level.openCache(requireActivity()).cachedOrganisation.teams
        if (useTeams) {
            // The team loader is created only in team mode; because it is lateinit, every use of
            // it sits behind a useTeams check.
            teamsLoader = LeaderboardFeed2(requireActivity(), featureId72!!, level)
        }

    }
}
