/*
 * Shows one item's info screen: a cover image, contact buttons shown only when the matching field
 * is present, an optional per-second countdown, and a tab pager with one TabFragment per info tab.
 * onCreate builds the repository from the feature_id argument. onLayoutReady runs loadData, which
 * loads data in the background and fills the views. onContentShown and refresh restart the
 * countdown and fetch remote data, reloading only when it differs. The info field is shared state:
 * the loaders replace it, and the click handlers read it when a button is tapped.
 */
package app.info
import zl.ViewIds

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.feature.FragmentGuard
import app.feature.InfoRepository
import app.feature.ResultCallback
import com.google.android.material.tabs.TabLayout
import app.util.AppBarHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.putLevel
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.EventDetails
import io.aida.plato.models.ItemList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.util.Arrays
import java.util.Date
import java.util.concurrent.TimeUnit
import app.feature2.FragmentTabAdapter
import app.ui.base.BaseStarterFragment
import app.events2.RefreshAction

class InfoFragment : BaseStarterFragment() {
    /**
     * Built in onCreate and dereferenced with !! afterwards, so onCreate must run before loadData
     * or onContentShown.
     */
    private var loader: InfoRepository? = null
    /**
     * Replaced on every setupCountdown call and carries the one-second countdown chain.
     */
    private var handler: Handler? = null

    /**
     * Starts as an empty ItemList, so singleItem checks guard every use until data arrives.
     */
    private var info = ItemList()

    private fun dialPhone(view: View) {
        val singleItem = info.singleItem
        if (singleItem != null) {
            val phone = singleItem.phone
            if (phone != null && phone.length > 0) {
                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                // A null or empty phone does nothing.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))
                requireActivity().startActivity(intent)
            }
        }
    }

    private fun sendEmail(view: View) {
        val singleItem = info.singleItem
        if (singleItem != null) {
            val email = singleItem.email
            if (email != null && email.length > 0) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.setData(Uri.parse("mailto:" + email))
                intent.setType("message/rfc822")
                IntentExtrasBuilder(intent)
                    .putStringArray(Intent.EXTRA_EMAIL, arrayOf(email))
                    .putString(Intent.EXTRA_SUBJECT, "")
                    .putString(Intent.EXTRA_TEXT, "")
                    .applyExtras()
                requireActivity().startActivity(intent)
            }
        }
    }

    private fun openWebsite(view: View) {
        val singleItem = info.singleItem
        if (singleItem != null) {
            val website = singleItem.website
            val url = if (website != null && (website.startsWith("http://") || website.startsWith(
                    "https://"
                ))
            ) website else "http://" + website
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        }
    }

    private fun openMap(view: View) {
        val singleItem = info.singleItem
        if (singleItem != null && singleItem.lat != null && singleItem.lng != null) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?daddr=" + singleItem.lat + "," + singleItem.lng)
                )
            )
        }
    }

    private fun scheduleCountdown(countdown: Date) {
        // Each tick posts the next one a second later, so the chain runs until
        // removeCallbacksAndMessages(null) clears this handler's queue.
        handler!!.postDelayed({ tickCountdown(countdown) }, 1000)
    }


    private fun tickCountdown(countdown: Date) {
        updateCountdownViews(countdown)
        scheduleCountdown(countdown)
    }

    /**
     * Splits the whole seconds left into days, hours, minutes and seconds. Example: 90061 s gives
     * 1 day, 25 − 24 = 1 hour, 1501 − 1500 = 1 minute and 90061 − 90060 = 1 second. Once the
     * deadline has passed, all four show 0.
     */
    private fun updateCountdownViews(countdown: Date) {
        var num_days: Int = 0
        var num_hours: Long = 0
        var num_mins: Long = 0
        var num_secs: Long = 0
        val deadline_in_seconds = countdown.time / 1000
        val current_time_in_seconds = Date().time / 1000
        if (current_time_in_seconds < deadline_in_seconds) {
            val diff = deadline_in_seconds - current_time_in_seconds
            num_days = TimeUnit.SECONDS.toDays(diff).toInt()
            num_hours = TimeUnit.SECONDS.toHours(diff) - (num_days * 24)
            num_mins = TimeUnit.SECONDS.toMinutes(diff) - TimeUnit.SECONDS.toHours(diff) * 60
            num_secs = TimeUnit.SECONDS.toSeconds(diff) - TimeUnit.SECONDS.toMinutes(diff) * 60
        }
        view!!.findViewById<TextView>(ViewIds.days_value).setText(num_days.toString() + "")
        view!!.findViewById<TextView>(ViewIds.hrs_value).setText(num_hours.toString() + "")
        view!!.findViewById<TextView>(ViewIds.mins_value).setText(num_mins.toString() + "")
        view!!.findViewById<TextView>(ViewIds.secs_value).setText(num_secs.toString() + "")
    }

    private fun loadData() {
        // The countdown stays hidden unless the loaded item has one, because only setupCountdown
        // makes it visible.
        view!!.findViewById<LinearLayout>(ViewIds.info_countdown).setVisibility(View.GONE)
        loader!!.loadInBackground(object : FragmentGuard<ItemList>(this) {
            override fun onFragmentReady(success: Boolean, data: ItemList) {
                // info is replaced before the views are filled, so later button taps act on the
                // new data.
                info = data
                val singleItem = info.singleItem
                if (singleItem != null) {
                    view!!.findViewById<CoverImageView>(ViewIds.cover).setCover(singleItem.cover)
                    if (StringUtils.isNotEmpty(singleItem.email)) {
                        view!!.findViewById<ImageView>(ViewIds.btn_email).setVisibility(View.VISIBLE)
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btn_email).setVisibility(View.GONE)
                    }
                    if (StringUtils.isNotEmpty(singleItem.phone)) {
                        view!!.findViewById<ImageView>(ViewIds.btn_phone).setVisibility(View.VISIBLE)
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btn_phone).setVisibility(View.GONE)
                    }
                    // The map button needs both coordinates, which is the same test openMap
                    // applies before launching.
                    if (singleItem.lat != null && singleItem.lng != null) {
                        view!!.findViewById<ImageView>(ViewIds.btn_map).setVisibility(View.VISIBLE)
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btn_map).setVisibility(View.GONE)
                    }
                    if (StringUtils.isNotEmpty(singleItem.website)) {
                        view!!.findViewById<ImageView>(ViewIds.btn_web).setVisibility(View.VISIBLE)
                    } else {
                        view!!.findViewById<ImageView>(ViewIds.btn_web).setVisibility(View.GONE)
                    }
                    setupCountdown(singleItem)
                }
                try {
                    // An IllegalStateException from building the pager is reported to Sentry
                    // instead of crashing, and the tooltip step still runs.
                    setupViewPager(view?.findViewById(ViewIds.info_view_pager))
                } catch (e: IllegalStateException) {
                    Sentry.captureException(e)
                }
                showTooltipIfNeeded()
            }
        })
    }

    /**
     * Builds a fresh adapter with one TabFragment per info tab. Each tab's arguments carry the
     * level, the section's toString() under "tab" and its parentId.
     */
    private fun setupViewPager(viewPager: ViewPager?) {
        val manager = childFragmentManager
        val adapter = FragmentTabAdapter(manager)
        val singleItem = info.singleItem
        if (singleItem != null) {
            for (section in singleItem.infoTabs) {
                val fragment: Fragment
                fragment = TabFragment()
                val args = Bundle()
                putLevel(args, level)
                args.putString("tab", section.toString())
                args.putString("tab_belongs_to", section.parentId)
                fragment.arguments = args
                adapter.addFragment(fragment, section.title)
            }
        }
        // Asserts the pager exists and smart-casts it to non-null for the rest of the method.
        viewPager!!
        if (viewPager.adapter != null) {
            // Tears down the previous adapter's fragments, tabs and child views before attaching
            // the new one, so a reload replaces the pages instead of stacking them. The cast
            // expects the earlier adapter to have come from this method.
            val currentAdapter = viewPager.adapter as FragmentTabAdapter
            currentAdapter.removeAllFragments()
            view!!.findViewById<TabLayout>(R.id.tabs).removeAllTabs()
            viewPager.removeAllViews()
            viewPager.adapter = null
        }
        viewPager.adapter = adapter
        view!!.findViewById<TabLayout>(ViewIds.tabs).setTabMode(TabLayout.MODE_SCROLLABLE)
        view!!.findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(viewPager)
        themer.styleTabLayout(view!!.findViewById<TabLayout>(ViewIds.tabs))
        // Only the first tab's fragment is asked for its content here.
        if (adapter.fragments.size > 0) {
            (adapter.fragments.get(0) as BaseStarterFragment).requestContent()
        }
    }

    private fun setupCountdown(details: EventDetails) {
        // Called from both loadData and onContentShown, so it may run again while a tick chain is
        // active.
        if (details.hasCountdown()) {
            // When countdownColor is set, it overrides the white that applyTheme gives the same
            // value and label views.
            if (StringUtils.isNotEmpty(details.countdownColor)) {
                val textViewList = arrayOf(
                    view?.findViewById<TextView>(ViewIds.days_value),
                    view?.findViewById<TextView>(ViewIds.mins_value),
                    view?.findViewById<TextView>(ViewIds.secs_value),
                    view?.findViewById<TextView>(ViewIds.hrs_value),
                    view?.findViewById<TextView>(ViewIds.days_label),
                    view?.findViewById<TextView>(ViewIds.mins_label),
                    view?.findViewById<TextView>(ViewIds.secs_label),
                    view?.findViewById<TextView>(ViewIds.hrs_label)
                )
                themer.applyOptionalTextColor(Arrays.asList(*textViewList), details.countdownColor)
            }
            view!!.findViewById<LinearLayout>(ViewIds.info_countdown).setVisibility(View.VISIBLE)
            // Clears any running chain before the handler is swapped. Otherwise each call would
            // add another chain and the display would update more than once a second.
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
            }
            handler = Handler()
            val countdown = details.countdown
            // Draws the current values at once, so the first second isn't blank or stale before
            // the first tick.
            updateCountdownViews(countdown!!)
            scheduleCountdown(countdown)
        }
    }

    /*----BaseStarterFragment------*/
    override fun contentLayoutId(): Int {
        return R.layout.info
    }

    override fun onLayoutReady() {
        loadData()
    }

    override fun onContentShown() {
        val singleItem = info.singleItem
        if (singleItem != null) {
            setupCountdown(singleItem)
        }
        // A failed fetch is ignored and keeps the data already shown. A success reloads only while
        // the fragment is ready and the data differs by equals, which avoids rebuilding the pager
        // for identical data.
        loader!!.fetchRemote(object : ResultCallback<ItemList>() {
            public override fun onSuccess(data: ItemList) {
                if (isReady() && info != data) {
                    info = data
                    loadData()
                }
            }

            public override fun onError(messages: List<String>?) {}
        })
    }

    /**
     * A refresh does the same work as showing the content: it restarts the countdown and fetches
     * remote data again.
     */
    public override fun refresh(action: RefreshAction) {
        onContentShown()
    }

    override fun bindViews() {
        // The handlers read info when tapped, not when bound, so they follow any reload.
        view!!.findViewById<ImageView>(ViewIds.btn_phone).setOnClickListener(View.OnClickListener { view -> dialPhone(view) }
        )
        view!!.findViewById<ImageView>(ViewIds.btn_email).setOnClickListener(View.OnClickListener { view -> sendEmail(view) }
        )
        view!!.findViewById<ImageView>(ViewIds.btn_web).setOnClickListener(View.OnClickListener { view -> openWebsite(view) }
        )
        view!!.findViewById<ImageView>(ViewIds.btn_map).setOnClickListener(View.OnClickListener { view -> openMap(view) }
        )
    }

    override fun initViews() {
        themer.applyCardGradient(requireView())
        AppBarHelper.setup(requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun applyTheme() {
        view!!.findViewById<TabLayout>(ViewIds.tabs).setBackgroundColor(themer.getDividerColor())
        view!!.findViewById<TabLayout>(ViewIds.tabs).setSelectedTabIndicatorColor(themer.getTabTextColor())
        view!!.findViewById<ImageView>(ViewIds.btn_phone).setImageResource(R.drawable.info_phone)
        view!!.findViewById<ImageView>(ViewIds.btn_email).setImageResource(R.drawable.info_email)
        view!!.findViewById<ImageView>(ViewIds.btn_map).setImageResource(R.drawable.info_location)
        view!!.findViewById<ImageView>(ViewIds.btn_web).setImageResource(R.drawable.info_web)
        themer.styleTabLayout(view!!.findViewById<TabLayout>(ViewIds.tabs))
        // Every countdown value and label defaults to white. setupCountdown recolors them when the
        // item supplies its own color.
        val textViewList = arrayOf(
            view?.findViewById<TextView>(ViewIds.days_value),
            view?.findViewById<TextView>(ViewIds.mins_value),
            view?.findViewById<TextView>(ViewIds.secs_value),
            view?.findViewById<TextView>(ViewIds.hrs_value),
            view?.findViewById<TextView>(ViewIds.days_label),
            view?.findViewById<TextView>(ViewIds.mins_label),
            view?.findViewById<TextView>(ViewIds.secs_label),
            view?.findViewById<TextView>(ViewIds.hrs_label)
        )
        themer.applyOptionalTextColor(Arrays.asList(*textViewList), "#FFFFFF")
        view!!.findViewById<TextView>(R.id.days_label).setText(localiser.getString("info.labels.days"))
        view!!.findViewById<TextView>(R.id.hrs_label).setText(localiser.getString("info.labels.hours"))
        view!!.findViewById<TextView>(R.id.mins_label).setText(localiser.getString("info.labels.minutes"))
        view!!.findViewById<TextView>(R.id.secs_label).setText(localiser.getString("info.labels.seconds"))
    }

    /*------LIFECYCLE--------*/
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or feature_id fails here with a NullPointerException.
        val featureId = arguments!!.getString("feature_id")
        loader = InfoRepository(requireActivity(), featureId!!, level)
    }

    public override fun onPause() {
        // Stops the countdown chain while paused. onResume doesn't restart it; only a later
        // setupCountdown, through loadData or onContentShown, does.
        if (handler != null) handler!!.removeCallbacksAndMessages(null)
        super.onPause()
    }

    public override fun onResume() {
        super.onResume()
        val singleItem = info.singleItem
        if (singleItem != null) {
            // Reapplies the cover from the current data on resume. No other view is refreshed
            // here.
            view!!.findViewById<CoverImageView>(ViewIds.cover).setCover(singleItem.cover)
        }
    }
}
