/*
 * Shows admin notifications in two tabs, "Drafts" and "Sent". Each tab holds a
 * PublishedListFragment that differs only by the "is_published" flag. Every onScreenResumed
 * rebuilds the pager: it creates new fragments and a new FragmentTabAdapter and tears down any
 * previous adapter first. The action button opens SendNotificationActivity, passing along the
 * current level.
 */
package io.aida.plato.activities.admin

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.adapters2.PublishedListFragment
import app.feature2.FragmentTabAdapter
import app.util.IntentExtrasBuilder
import app.util.TabLayoutFonts.applyTabTypeface
import app.util.putLevel
import app.util.TabLayoutFonts
import com.google.android.material.tabs.TabLayout
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.activities.timeline.SendNotificationActivity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class AdminNotificationsModalActivity : ModalActivity() {

    private var tabs: TabLayout? = null
    private var pager: ViewPager? = null

    /**
     * Both tabs share the same level; false yields the drafts list and true the sent list.
     */
    private fun createFragment(isPublished: Boolean): PublishedListFragment {
        val fragment = PublishedListFragment()
        val args: Bundle = Bundle()
        putLevel(args, level)
        args.putBoolean("is_published", isPublished)
        fragment.arguments = args
        return fragment
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = FragmentTabAdapter(
            supportFragmentManager
        )
        val fragment1 = createFragment(false)
        val fragment2 = createFragment(true)
        adapter.run {
            addFragment(fragment1, "Drafts")
            addFragment(fragment2, "Sent")
        }
        // Reset the previous adapter and tab strip before attaching the new one
        if (viewPager.adapter != null) {
            (viewPager.adapter as FragmentTabAdapter).removeAllFragments()
            // Tabs are cleared along with the old fragments so that setupWithViewPager does not
            // stack a second pair of tabs.
            tabs!!.removeAllTabs()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }
        viewPager.adapter = adapter
        tabs!!.setTabMode(TabLayout.MODE_SCROLLABLE)
        // setupWithViewPager creates one tab per adapter page, using the titles given to
        // addFragment.
        tabs!!.setupWithViewPager(viewPager)
        applyTabTypeface(tabs!!, TabLayoutFonts.loadRobotoRegular(this), themer.tabTextColor)
        // Only the drafts fragment, which is the first tab, is asked for content here; the sent
        // fragment gets no such call in this method.
        fragment1.requestContent()
    }

    private fun populatePager() {
        setupViewPager(pager!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onActionTriggered() {
        // enableActions runs before the new screen starts.
        enableActions()
        val intent = Intent(this, SendNotificationActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(level).applyExtras()
        startActivity(intent)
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

    override fun getActionIconRes(): Int {
        return R.drawable.plus
    }

    override fun getFeatureTitle(): String {
        return "Notifications"
    }
}
