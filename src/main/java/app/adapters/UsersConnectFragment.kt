/*
 * Shows the users of a connect feature as one tab per group, with a search mode that swaps the
 * tabbed pager for a single user list. When the layout is ready, setupPager loads the connect data
 * in the background and builds the tabs, each holding a UsersListFragment. onContentShown asks the
 * current tab for content and fetches remote data, and it rebuilds the pager only when that data
 * differs. The shared state is connect, selectedIndex (kept in step with the pager position) and
 * usersAdapter, which the search callbacks read. Opening search loads the selected group's users
 * sorted by initial, and typing then either filters them locally or queries the server.
 */
package app.adapters

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.events2.RefreshAction
import app.feature.ConnectGroupUsersRepository
import app.feature.ConnectRepository
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature2.FragmentTabAdapter
import app.search.SearchBar
import app.search.SearchCallback
import com.arasthel.asyncjob.AsyncJob
import app.ui.base.BaseStarterFragment
import app.util.StringUtils
import app.util.UiUtils
import app.util.LevelBundleKt
import app.recycler.AdapterWrapper
import com.google.android.material.tabs.TabLayout
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.fragments.TabViewPager
import io.aida.plato.models.ConnectGroupsUser
import io.aida.plato.models.PostList6
import io.aida.plato.models.Section
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.util.Collections

class UsersConnectFragment : BaseStarterFragment() {

    private lateinit var connectsService: ConnectRepository
    private var connect: PostList6 = PostList6()
    /**
     * Position of the selected tab, also used as an index into pagedGroups; it is set back to 0
     * whenever the tabs are rebuilt.
     */
    private var selectedIndex = 0
    private var pagerAdapter: FragmentTabAdapter? = null
    private var usersAdapter: UserAdapter? = null
    private var featureId: String? = null
    private lateinit var searchableComponent: SearchBar
    /**
     * Both listeners are kept so the previous one can be removed before a new one is attached on
     * each rebuild; otherwise every rebuild would add another callback.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Counts keystrokes so that only the newest server search can update the list.
     */
    private var searchRequest = 0

    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments?.getString("feature_id")
        // Throws if the fragment was created without a "feature_id" argument.
        connectsService = ConnectRepository(requireActivity(), featureId!!, level)
        searchableComponent = SearchBar()
    }

    override fun contentLayoutId(): Int {
        return R.layout.users_connect
    }

    /**
     * The group is passed as its toString() text, which UsersListFragment parses back as JSON, so
     * that text must be JSON the Section constructor accepts.
     */
    private fun createGroupFragment(connectGroup: ConnectGroupsUser, group: Section): UsersListFragment {
        val fragment = UsersListFragment()
        val args = Bundle()
        LevelBundleKt.putLevel(args, level)
        args.putString("feature_id", featureId)
        args.putString("connect_id", connectGroup.identity)
        args.putString("group", group.toString())
        fragment.arguments = args
        return fragment
    }

    private fun onInviteClicked(view: View) {
        val invite = InviteUserFragment()
        val args = Bundle()
        LevelBundleKt.putLevel(args, level)
        invite.arguments = args
        invite.show(childFragmentManager, "Invite User")
    }

    private fun setupPager() {
        connectsService.loadInBackground(object : FragmentGuard<PostList6>(this) {
            override fun onFragmentReady(refreshing: Boolean, data: PostList6) {
                // An IllegalStateException, such as requireActivity() failing after the fragment
                // detached, is sent to Sentry instead of crashing.
                try {
                    connect = data
                    val pager = view?.findViewById<ViewPager>(R.id.pager)
                    setupTabs(pager!!)
                    var layoutManager = LinearLayoutManager(activity)
                    // Gives the search list an empty adapter up front; usersAdapter stays null
                    // here, so typing does nothing until loadUsers has shown real users.
                    val moduleAdapter = UserAdapter(requireActivity(), UserList(), level, null, true)
                    view!!.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
                    view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
                    val adapter = AdapterWrapper(moduleAdapter)
                    view!!.findViewById<RecyclerView>(R.id.list).setAdapter(adapter)
                    showTooltipIfNeeded()
                } catch (ex: IllegalStateException) {
                    Sentry.captureException(ex)
                }
            }
        })
    }

    private fun setupTabs(pager: ViewPager) {
        // The adapter is replaced before the null check, so a null single() leaves pagerAdapter
        // set to a new, empty adapter that is never attached.
        pagerAdapter = FragmentTabAdapter(childFragmentManager)
        val connectGroup = connect.single()
        if (connectGroup != null) {
            for (group in connectGroup.connectGroups) {
                // Only groups with a non-empty id get a tab, the same filter as pagedGroups, so
                // tab positions match pagedGroups indices: groups A(id "1"), B(id ""), C(id "3")
                // give tabs A and C, and tab 1 maps to C.
                if (StringUtils.isNotEmpty(group.group.id) && pagerAdapter != null) {
                    pagerAdapter?.addFragment(createGroupFragment(connectGroup, group), group.title)
                }
            }
            // The old adapter's fragments, tabs and pager views are cleared before the new adapter
            // goes in, so no fragments from the previous data remain.
            if (pager.getAdapter() != null) {
                (pager.getAdapter() as FragmentTabAdapter).removeAllFragments()
                view!!.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
                pager.setAdapter(null)
                pager.removeAllViews()
            }
            // Counts every group, including those without an id; with zero groups the tab strip
            // keeps its current visibility.
            if (connectGroup.connectGroups.size == 1) {
                view!!.findViewById<TabLayout>(R.id.tabs).setVisibility(View.GONE)
            } else if (connectGroup.connectGroups.size > 1) {
                view!!.findViewById<TabLayout>(R.id.tabs).setVisibility(View.VISIBLE)
            }
            pager.setAdapter(pagerAdapter)
            view!!.findViewById<TabLayout>(R.id.tabs).setTabMode(TabLayout.MODE_SCROLLABLE)
            view!!.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
            pageChangeListener?.let { pager.removeOnPageChangeListener(it) }
            pageChangeListener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    selectedIndex = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            }
            pager.addOnPageChangeListener(pageChangeListener!!)
            themer.styleTabLayout(view?.findViewById(R.id.tabs)!!)
            tabSelectedListener?.let { view!!.findViewById<TabLayout>(R.id.tabs).removeOnTabSelectedListener(it) }
            tabSelectedListener = object : TabLayout.OnTabSelectedListener {
                // Switching tabs resets the search bar so a query from one group is not carried
                // into another.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    searchableComponent.reset()
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {

                }
            }
            view!!.findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(tabSelectedListener!!)
            // The new adapter starts on page 0 and the page listener has not reported a selection
            // for it, so the index is reset and the first fragment is asked for content directly.
            selectedIndex = 0
            if (pagerAdapter != null && pagerAdapter!!.getFragments().size > 0) {
                (pagerAdapter!!.getFragments().get(0) as BaseStarterFragment).requestContent()
            }
        }
    }

    /**
     * Does nothing until setupPager has built the tabs; the users are read off the main thread and
     * shown when the job finishes.
     */
    private fun loadUsers() {
        if (pagerAdapter != null) {
            AsyncJob.AsyncJobBuilder<UserList>().doInBackground {
                buildSortedUsers()
            }.doWhenFinished {
                showUsers(it)
            }.create().start()
        }
    }

    /**
     * Returns an empty list when connect has no group or no paged group at selectedIndex.
     */
    private fun buildSortedUsers(): UserList {
        val users = UserList()
        val connectGroup = connect.single()
        if (connectGroup != null && pagedGroups(connectGroup).size > selectedIndex) {
            val group = pagedGroups(connectGroup).get(selectedIndex)
            val groupService = ConnectGroupUsersRepository(requireActivity(), level, featureId!!, connectGroup.identity, group.id)
            val fetchedUsers = groupService.readAll()
            users.addNewUsers(fetchedUsers)
        }
        // Orders users by the upper-cased first letter of their name
        Collections.sort(users) { a, b ->
            val first = a.fullName.uppercase(java.util.Locale.getDefault()).take(1)
            val second = b.fullName.uppercase(java.util.Locale.getDefault()).take(1)
            // Collections.sort is stable, so users with the same initial keep their fetched order:
            // "bob", "Alice", "ben" compare as "B", "A", "B" and become Alice, bob, ben. An empty
            // name gives "" and sorts first.
            if (first == second) 0 else if (first < second) -1 else 1
        }
        return users
    }

    private fun pagedGroups(connectGroup: ConnectGroupsUser): List<Section> =
        connectGroup.connectGroups.filter { StringUtils.isNotEmpty(it.group.id) }

    /**
     * The background job may finish after the view is gone, hence the isReady check; usersAdapter
     * is replaced so later searches filter the new list.
     */
    private fun showUsers(it: Any?) {
        if (isReady()) {
            var layoutManager = LinearLayoutManager(activity)
            val moduleAdapter = UserAdapter(requireActivity(), it as UserList, level, null, true)
            usersAdapter = moduleAdapter
            view!!.findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
            view!!.findViewById<RecyclerView>(R.id.list).setHasFixedSize(true)
            val wrappedAdapter = wrapAdapter(moduleAdapter)
            view!!.findViewById<RecyclerView>(R.id.list).setAdapter(wrappedAdapter)
        }
    }

    override fun onLayoutReady() {
        setupPager()
    }

    /**
     * First asks the visible tab for content, then checks the server; the pager is rebuilt only
     * when the remote data is not equal to connect, so unchanged data keeps the existing tabs.
     * Remote errors are ignored.
     */
    override fun onContentShown() {
        val pager = view?.findViewById<TabViewPager>(R.id.pager)
        val index = pager!!.getCurrentItem()
        val adapter = pager!!.getAdapter() as FragmentTabAdapter?

        if (adapter != null && adapter.hasFragments()) {
            adapter
                    .getItem(index)
                    .requestContent()
        }
        connectsService.fetchRemote(object : ResultCallback<PostList6>() {
            override fun onSuccess(data: PostList6) {
                if (isReady() && connect != data) {
                    connect = data
                    setupPager()
                }
            }

            override fun onError(errors: MutableList<String>?) {
            }
        })
    }

    override fun refresh(action: RefreshAction) {
        onContentShown()
    }

    override fun bindViews() {
        // The search list starts hidden; only the pager shows until search is opened.
        view!!.findViewById<RecyclerView>(R.id.list).setVisibility(View.GONE)
        searchableComponent.bind(activity, view, themer, false, null, object : SearchCallback() {
            override fun onTextChanged(s: String) {
                // Captured per keystroke: typing "abc" then "abcd" gives requests 1 and 2, and if
                // 1 answers last its result is dropped by the check in onSuccess.
                val request = ++searchRequest
                val connectGroup = connect.single()
                if (connectGroup != null && pagedGroups(connectGroup).size > 0) {
                    val group = pagedGroups(connectGroup).get(selectedIndex)
                    if (usersAdapter != null) {
                        // Search-only groups are emptied on each keystroke and queried on the
                        // server only past two characters ("ab" shows nothing, "abc" searches);
                        // other groups filter the loaded users locally.
                        if (group.isSearchOnly()) {
                            usersAdapter?.setUsers(UserList())
                            if (s.length > 2) {
                                ConnectGroupUsersRepository(requireActivity(), level, featureId!!, connectGroup.identity, group.id)
                                        .searchUsers(s, object : ResultCallback<UserList>() {
                                            override fun onSuccess(users: UserList) {
                                                if (request == searchRequest) usersAdapter?.setUsers(users)
                                            }

                                            override fun onError(errors: MutableList<String>?) {
                                            }
                                        })
                            }
                        } else {
                            usersAdapter?.filter(s)
                        }
                    }
                }
            }

            override fun onSearchOpened() {
                view!!.findViewById<TabViewPager>(R.id.pager).setVisibility(View.GONE)
                view!!.findViewById<RecyclerView>(R.id.list).setVisibility(View.VISIBLE)
                loadUsers()
            }

            override fun onSearchClosed() {
                view!!.findViewById<TabViewPager>(R.id.pager).setVisibility(View.VISIBLE)
                view!!.findViewById<RecyclerView>(R.id.list).setVisibility(View.GONE)
                // Closing search replays an empty query, which clears a local filter or empties a
                // search-only group's list.
                onTextChanged("")
            }
        })
        view!!.findViewById<FloatingActionButton>(R.id.add_fab).setOnClickListener { onInviteClicked(it) }
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        view!!.findViewById<TabLayout>(R.id.tabs).setBackgroundColor(themer.getDividerColor())
        view!!.findViewById<TabLayout>(R.id.tabs).setSelectedTabIndicatorColor(themer.getTabTextColor())
        view!!.findViewById<FloatingActionButton>(R.id.add_fab).setColorNormal(themer.getSecondaryColor())
        val context = activity
        val drawable = UiUtils.getTintedBitmap(context, R.drawable.plus_black, themer.getPrimaryTextColor())
        view!!.findViewById<FloatingActionButton>(R.id.add_fab).setIconDrawable(BitmapDrawable(context?.getResources(), drawable))
        // The invite button is themed but left hidden.
        view!!.findViewById<FloatingActionButton>(R.id.add_fab).setVisibility(View.GONE)
    }
}
