/*
 * Shows the jobs feature as a tab strip with one JobsFragment per job state, using a job
 * configuration loaded in the background. onCreate creates the loader from the feature_id
 * argument, initViews finds the pager and tab layout, and onLayoutReady starts the load. setupTabs
 * depends on those views being found first. Each time a configuration arrives, setupTabs rebuilds
 * the adapter and tabs from scratch and asks the first tab to load its content. A refresh reloads
 * only the tab currently shown.
 */
package app.jobs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager

import app.feature.FragmentGuard
import app.feature.JobsConfigFeed
import app.feature2.FragmentTabAdapter as ViewPagerAdapter
import app.events2.RefreshAction
import app.ui.base.BaseStarterFragment
import app.util.AppBarHelper
import app.util.putLevel

import com.google.android.material.tabs.TabLayout

import io.aida.plato.models.JobModel
import io.aida.plato.app.R
import io.sentry.Sentry

import org.json.JSONObject

class JobTabsFragment : BaseStarterFragment() {
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var presenter: JobsConfigFeed? = null
    private var tabsAdapter: ViewPagerAdapter? = null
    private var featureId: String? = null
    /**
     * Starts as a model over an empty JSON object so the field is never null before the first load
     * finishes.
     */
    private var jobs: JobModel = JobModel(JSONObject())

    private fun loadJobs() {
        presenter!!.loadInBackground(object : FragmentGuard<JobModel>(this) {
            override fun onFragmentReady(fromCache: Boolean, data: JobModel) {
                try {
                    jobs = data
                    // Any IllegalStateException from rebuilding the tabs or showing the tooltip is
                    // reported to Sentry rather than crashing the fragment.
                    setupTabs(viewPager)
                    showTooltipIfNeeded()
                } catch (e: IllegalStateException) {
                    Sentry.captureException(e)
                }
            }
        })
    }

    /**
     * Each tab receives the level, the feature id and its state serialized as a string under
     * "job_state"; the tab titles come from the state titles.
     */
    private fun setupTabs(viewPager: ViewPager?) {
        tabsAdapter = ViewPagerAdapter(getChildFragmentManager())
        val job_states = jobs.jobStates
        val iterator = job_states.iterator()
        while(iterator.hasNext()) {
            val jobState = iterator.next()
            val fragment: BaseStarterFragment = JobsFragment()
            val args = Bundle()
            args.putLevel(level)
            args.putString("feature_id", featureId)
            args.putString("job_state", jobState.toString())
            fragment.setArguments(args)
            tabsAdapter!!.addFragment(fragment, jobState.title)
        }

        // Clear the previous adapter and tabs before binding the new ones
        if (viewPager!!.getAdapter() != null) {
            val adapter = viewPager.getAdapter() as ViewPagerAdapter
            adapter.removeAllFragments()
            tabLayout!!.removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        // With a single state the tab strip is hidden and its one page fills the pager; with no
        // states the visibility is left as it was.
        if (job_states.size == 1) {
            tabLayout!!.visibility = View.GONE
        } else if (job_states.size > 1) {
            tabLayout!!.visibility = View.VISIBLE
        }
        viewPager.adapter = tabsAdapter
        tabLayout!!.setTabMode(TabLayout.MODE_SCROLLABLE)
        tabLayout!!.setupWithViewPager(viewPager)
        themer.styleTabLayout(tabLayout!!)

        // Only the first tab is asked for content here.
        if (tabsAdapter!!.fragments.size > 0) {
            val fragment = tabsAdapter!!.fragments.get(0) as BaseStarterFragment
            fragment.requestContent()
        }
    }

    override fun contentLayoutId(): Int {
        return R.layout.worker_workforce
    }
    override fun initViews() {
        themer.applyCardGradient(this.requireView())
        tabLayout = requireView().findViewById<View>(R.id.tabs) as TabLayout
        viewPager = requireView().findViewById<View>(R.id.pager) as ViewPager
        AppBarHelper.setup(this.requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }
    override fun applyTheme() {
        tabLayout!!.setBackgroundColor(themer.dividerColor)
        tabLayout!!.setSelectedTabIndicatorColor(themer.tabTextColor)
    }
    override fun bindViews() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        featureId = arguments!!.getString("feature_id")
        presenter = JobsConfigFeed(requireActivity(), featureId!!, level)
    }

    override fun onLayoutReady() {
        loadJobs()
    }

    /**
     * Before the first configuration arrives the pager has no adapter, so this does nothing;
     * otherwise only the visible tab reloads.
     */
    fun refresh() {
        val currentTabIndex = viewPager!!.getCurrentItem()
        val adapter = viewPager!!.getAdapter() as ViewPagerAdapter?
        if (adapter != null && adapter.hasFragments()) {
            val fragment = adapter.getItem(currentTabIndex)
            fragment.requestContent()
        }
    }

    override fun refresh(cmd: RefreshAction) {
        this.refresh()
    }
}
