/*
 * Shows the polls of one feature in "Drafts" and "Sent" tabs, each a FeatureIdListFragment given
 * the level, an "is_published" flag and the feature_id from the launching intent. onCreate must
 * read that id before onScreenResumed rebuilds the pager, since every fragment copies it into its
 * arguments. The action button is hidden and its trigger does nothing.
 */
package io.aida.plato.activities.admin

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.adapters2.FeatureIdListFragment
import app.feature2.FragmentTabAdapter
import app.util.TabLayoutFonts.applyTabTypeface
import app.util.putLevel
import app.util.TabLayoutFonts
import com.google.android.material.tabs.TabLayout
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class AdminPollsModalActivity : ModalActivity() {

    /**
     * Set once in onCreate from the intent extras, then copied into both tabs' arguments on every
     * rebuild.
     */
    private var feature_id: String? = null
    private var tabs: TabLayout? = null
    private var pager: ViewPager? = null

    private fun createFragment(isPublished: Boolean): FeatureIdListFragment {
        val fragment = FeatureIdListFragment()
        val args: Bundle = Bundle()
        putLevel(args, level)
        args.putBoolean("is_published", isPublished)
        args.putString("feature_id", feature_id)
        fragment.arguments = args
        return fragment
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = FragmentTabAdapter(
            supportFragmentManager
        )
        val fragment1 = createFragment(false)
        adapter.run {
            addFragment(fragment1, "Drafts")
            // The sent fragment is created inline, so only the drafts fragment receives the
            // requestContent call below.
            addFragment(createFragment(true), "Sent")
        }
        // Reset the previous adapter and tab strip before attaching the new one
        if (viewPager.adapter != null) {
            (viewPager.adapter as FragmentTabAdapter).removeAllFragments()
            tabs!!.removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        viewPager.adapter = adapter
        tabs!!.setTabMode(TabLayout.MODE_SCROLLABLE)
        tabs!!.setupWithViewPager(viewPager)
        applyTabTypeface(tabs!!, TabLayoutFonts.loadRobotoRegular(this), themer.tabTextColor)
        fragment1.requestContent()
    }

    private fun populatePager() {
        setupViewPager(pager!!)
    }

    override fun onActionTriggered() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launching this screen without extras makes the !! throw.
        val args = intent.extras!!
        feature_id = args.getString("feature_id")
        hideActionButton()
    }

    override fun onScreenResumed() {
        populatePager()
    }

    override fun initViews() {
        tabs = findViewById(R.id.tabs)
        pager = findViewById(R.id.pager)
    }

    override fun applyTheme() {
        tabs!!.setBackgroundColor(themer.dividerColor)
        tabs!!.setSelectedTabIndicatorColor(themer.tabTextColor)
    }

    override fun getLayoutResId(): Int {
        return R.layout.admin_list
    }

    override fun getFeatureTitle(): String {
        return "Polls"
    }

}
