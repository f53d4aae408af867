/*
 * Builds a tab strip and a pager of TimelineFragment pages for one feature: a user whose admin
 * flag is set gets a pending-approval page (mode 0) followed by an approved page (mode 1), and
 * anyone else gets only the approved page. onCreate reads the feature id from the arguments, and
 * initViews finds the views and loads the current user. onLayoutReady then builds the pages and
 * styles the tabs. Content loads eagerly only for the first page, then for each page an admin
 * selects, and for every page on reload or refresh.
 */
package social

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.ui.base.BaseStarterFragment
import com.google.android.material.tabs.TabLayout
import app.feature.UserService as ContactSync
import app.feature2.FragmentTabAdapter as ViewPagerAdapter
import io.aida.plato.models.User2 as UserProfile
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import app.events2.RefreshAction as RefreshActionRunnable
import app.util.BundleUtils

class SocialTabsFragment : BaseStarterFragment() {
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private var featureId: String? = null
    private var feature: UserProfile? = null

    /**
     * Asks every page held by the current adapter to load its content, and does nothing when no
     * adapter has been set yet.
     */
    override fun reload() {
        val adapter = viewPager.adapter as ViewPagerAdapter?
        if (adapter != null) {
            for (fragment in adapter.fragments) {
                (fragment as BaseStarterFragment).requestContent()
            }
        }
    }

    override fun onLayoutReady() {
        setupTabs()
        showTooltipIfNeeded()
    }

    /**
     * Any earlier adapter, its tabs and its page views are cleared first, so a rebuild starts from
     * an empty pager instead of adding pages next to stale ones.
     */
    private fun setupAdapter(viewPager: ViewPager) {
        var fragment: TimelineFragment
        var arguments: Bundle
        if (viewPager.adapter != null) {
            val adapter: ViewPagerAdapter = viewPager.adapter as ViewPagerAdapter
            adapter.removeAllFragments()
            tabLayout.removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }
        val adapter: ViewPagerAdapter = ViewPagerAdapter(childFragmentManager)
        // Relies on feature having been loaded in initViews. Example: an admin gets page 0 as
        // pending and page 1 as approved, while a non-admin gets a single approved page at index
        // 0.
        if (feature != null && feature!!.admin) {
            fragment = TimelineFragment()
            arguments = Bundle()
            BundleUtils.putLevel(arguments, level)
            arguments.putString("feature_id", featureId)
            arguments.putInt("mode", 0)
            fragment.arguments = arguments
            adapter.addFragment(fragment, localiser!!.getString("social.labels.pending_approval"))
        }
        fragment = TimelineFragment()
        arguments = Bundle()
        BundleUtils.putLevel(arguments, level)
        arguments.putString("feature_id", featureId)
        arguments.putInt("mode", 1)
        fragment.arguments = arguments
        adapter.addFragment(fragment, localiser!!.getString("social.labels.approved"))
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        // Only page 0 is loaded here. Other pages load when selected, which only admins can do, or
        // through reload.
        if (adapter.fragments.size > 0) {
            (adapter.fragments[0] as BaseStarterFragment).requestContent()
        }
    }

    private fun setupTabs() {
        setupAdapter(viewPager)
        themer.styleTabLayout(tabLayout)
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        tabLayout.setBackgroundColor(themer.dividerColor)
        tabLayout.setSelectedTabIndicatorColor(themer.tabTextColor)
    }

    override fun bindViews() {
        // Only admins have more than one page, so only they get a visible tab strip and a listener
        // that loads each newly selected page. Non-admins have their tab strip hidden.
        if (feature != null && feature!!.admin) {
            viewPager.visibility = View.VISIBLE
            tabLayout.visibility = View.VISIBLE
            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    val adapter = viewPager.adapter as ViewPagerAdapter?
                    if (adapter != null) {
                        val fragment = adapter.getItem(position)
                        fragment?.requestContent()
                    }
                }
            })
        } else {
            tabLayout.visibility = View.GONE
        }
    }

    override fun refresh(action: RefreshActionRunnable) {
        reload()
    }

    override fun contentLayoutId(): Int {
        return R.layout.social
    }

    override fun initViews() {
        tabLayout = requireView().findViewById(R.id.tabs)
        viewPager = requireView().findViewById(R.id.pager)
        // Both setupAdapter and bindViews branch on this user's admin flag.
        feature = ContactSync(requireActivity(), level).currentUser()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must be present, because the !! throws when the fragment was created
        // without them.
        val arguments = this.arguments!!
        featureId = arguments.getString("feature_id")
    }
}
