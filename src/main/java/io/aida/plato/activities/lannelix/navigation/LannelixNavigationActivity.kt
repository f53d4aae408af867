/*
 * Hosts a tabbed home screen: a non-swipeable pager of feature fragments, a tab strip above it, an
 * optional cover banner and a multi-step in-app rating prompt. launchContent either builds the
 * tabs and theme here or hands off to the configured home activity and finishes. initViews loads
 * the cached organisation, builds the tabs and wires the prompt buttons. The prompt starts at an
 * "enjoying" step that branches to a rate or feedback step, and each final choice hides it, stores
 * a preference and uploads an analytics event. The onEvent handlers switch pages or refresh the
 * tab strip, which relies on setupRecycler having assigned `adapter`.
 */
package io.aida.plato.activities.lannelix.navigation
import ids.ViewIds

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import androidx.core.graphics.ColorUtils

import app.config.AppConfig
import app.config.PreferenceStore
import app.feature.DataPointUploader
import app.feature2.FeatureFragmentFactory
import app.feature2.FragmentTabAdapter
import app.sync2.FeatureEvent
import app.sync2.NotificationReadEvent
import app.sync2.RateAppEvent
import app.sync2.SyncActivity
import app.sync2.TopTabAdapter
import app.sync2.ValueHolder
import app.ui.base.BaseStarterFragment
import app.util.IntentExtrasBuilder

import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.components.fragments.NonSwipeableTabViewPager
import io.aida.plato.models.AnalyticsEvent
import io.aida.plato.models.FeatureList
import io.aida.plato.models.Organisation
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry

import java.util.Date


class LannelixNavigationActivity : SyncActivity() {

    /**
     * Tab strip adapter, assigned only in setupRecycler and only when the organisation has at
     * least one tab; reading it before that throws UninitializedPropertyAccessException, so the
     * refresh handlers depend on it.
     */
    private lateinit var adapter: TopTabAdapter

    /**
     * First step, "yes" answer: swaps the enjoying buttons for the rate buttons and changes the
     * message, leaving the prompt visible; nothing is stored until a rate button is pressed.
     */
    private fun onPositiveEnjoyingClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<TextView>(R.id.ratingMessage).text = activity.localiser.getString("global.message.rate")
        activity.findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.rateContainer).visibility = View.VISIBLE

        val uploader = DataPointUploader(activity, activity.level)
        uploader.saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "POSITIVE ENJOYING"))
    }

    /**
     * First step, "no" answer: leads to the feedback buttons instead of the rate buttons, with the
     * feedback message.
     */
    private fun onNegativeEnjoyingClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<TextView>(R.id.ratingMessage).text = activity.localiser.getString("global.message.feedback")
        activity.findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.feedbackContainer).visibility = View.VISIBLE

        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "NEGATIVE ENJOYING"))
    }

    /**
     * Final refusal: the denied flag is stored under AppConfig.defaultLevel, while the analytics
     * event uses the activity's own level.
     */
    private fun onNegativeRateClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE
        PreferenceStore.setRatingDenied(activity, AppConfig.defaultLevel, true)
        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "NEGATIVE RATE"))
    }

    /**
     * Stores the current epoch milliseconds as the delay time rather than a flag.
     */
    private fun onLaterRateClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE
        PreferenceStore.setRatingDelayedAt(activity, AppConfig.defaultLevel, Date().time)
        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "LATER RATE"))
    }

    /**
     * Tries the store app's market URI first; if no app handles it, ActivityNotFoundException
     * leads to the web store page. The event and done flag come only after one launch returns, so
     * a throw from the fallback skips both.
     */
    private fun onPositiveRateClick(activity: LannelixNavigationActivity, view: View) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
        }

        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "POSITIVE RATE"))
        PreferenceStore.setRatingDone(activity, AppConfig.defaultLevel, true)
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE
    }

    /**
     * Same stored outcome as onNegativeRateClick, tagged "NEGATIVE FEEDBACK" so the two branches
     * stay apart in analytics.
     */
    private fun onNegativeFeedbackClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE
        PreferenceStore.setRatingDenied(activity, AppConfig.defaultLevel, true)
        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "NEGATIVE FEEDBACK"))
    }

    /**
     * Same stored outcome as onLaterRateClick, tagged "LATER FEEDBACK".
     */
    private fun onLaterFeedbackClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE
        PreferenceStore.setRatingDelayedAt(activity, AppConfig.defaultLevel, Date().time)
        DataPointUploader(activity, activity.level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "LATER FEEDBACK"))
    }

    /**
     * Hides the prompt before sending the user to an email app addressed to the organisation's
     * support address.
     */
    private fun onPositiveFeedbackClick(activity: LannelixNavigationActivity, view: View) {
        activity.findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.GONE

        val emailIntent = Intent(Intent.ACTION_SEND)
        val uriText = "mailto:" + activity.organisation.appConfig.supportEmail
        emailIntent.data = Uri.parse(uriText)
        emailIntent.type = "message/rfc822"
        // Subject is the organisation name in brackets followed by the localised feedback label.
        IntentExtrasBuilder(emailIntent)
                .putStringArray(Intent.EXTRA_EMAIL, arrayOf(activity.organisation.appConfig.supportEmail))
                .putString(Intent.EXTRA_SUBJECT, "[" + activity.organisation.name + "] " + activity.localiser.getString("support_modal.labels.feedback"))
                .putString(Intent.EXTRA_TEXT, "Thank you for taking the time to give us feedback. Please enter your feedback below")
                .applyExtras()

        // If this start throws, the event and the done flag below are not recorded.
        activity.startActivity(emailIntent)
        val uploader = DataPointUploader(activity, activity.level)
        uploader.saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST", PreferenceStore.getAttendeeIdentity(activity, activity.level), null, "POSITIVE FEEDBACK"))
        PreferenceStore.setRatingDone(activity, AppConfig.defaultLevel, true)
    }

    // The rating prompt is only shown for these two organisations.
    fun onEvent(event: RateAppEvent) {
        // Both checks read the organisation id of AppConfig.defaultLevel, not of this activity's
        // level.
        if (AppConfig.defaultLevel.organisationId == "332f0498-2426-4dfd-98b3-c5f440c8d67c" ||
                AppConfig.defaultLevel.organisationId == "df728d55-2241-41bf-b833-d558c7fa43ad") {
            findViewById<TextView>(R.id.ratingMessage).text = localiser.getString("global.message.enjoying")
            // Resets to the enjoying step and hides the other two containers, so each prompt
            // starts fresh whatever step an earlier one reached.
            findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rateContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.feedbackContainer).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.rating_prompt).visibility = View.VISIBLE
        }
    }

    override fun onScreenResumed() {

    }

    /**
     * The navigation bar takes the surface colour; from API 26, luminance above 0.5 marks a light
     * surface and switches to dark bar icons. A white surface (1.0) sets the flag; black (0.0)
     * leaves the flags unchanged.
     */
    private fun setupSystemBars() {
        window.navigationBarColor = themer.surfaceColor

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val lightNav = ColorUtils.calculateLuminance(themer.surfaceColor) > .5

            if (lightNav) {
                // Assigning replaces any other system UI flags already set on the decor view.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    /**
     * Builds a new pager adapter with one fragment per feature and empty titles, detaching any old
     * adapter first so a rebuild from launchContent does not keep stale fragments.
     */
    private fun setupViewPager(features: FeatureList) {
        val adapter = FragmentTabAdapter(supportFragmentManager, features)
        for (feature in features) {
            adapter.addFragment(FeatureFragmentFactory.createFragment(this, level, feature), "")
        }

        // The existing adapter is cast to FragmentTabAdapter, so any other adapter type set on
        // this pager would throw here.
        if (findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter != null){
            (findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter as FragmentTabAdapter).removeAllFragments()
            findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter = null
            findViewById<NonSwipeableTabViewPager>(R.id.viewPager).removeAllViews()
        }

        findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter = adapter

        // The tab strip is built from organisation.getTabs again, not from the features passed in.
        setupRecycler(0)

        findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem = 0
        // Every page change re-runs the analytics, organisation and push registration syncs.
        findViewById<NonSwipeableTabViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(i: Int) {
                super.onPageSelected(i)
                syncAnalytics()
                syncOrganisation()
                registerPushIfNeeded()
            }
        })

        // Only the first fragment gets content up front; the cast requires every factory fragment
        // to be a BaseStarterFragment.
        if (adapter.fragments.size > 0)
            (adapter.fragments[0] as BaseStarterFragment).requestContent()

        // With zero or one feature there is nothing to switch between, so the strip is hidden.
        if(features.size <= 1) {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

        setupSystemBars()
    }

    /**
     * The grid span equals the tab count, so every tab fits in one row: 4 tabs give 4 columns of
     * equal width.
     */
    private fun setupRecycler(position: Int) {
        val features = organisation.getTabs(localiser)

        if (features.size > 0) {
            val layoutManager =  GridLayoutManager(this,  features.size)

            adapter = TopTabAdapter(this, features, level)

            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.recyclerView).adapter = wrapAdapter(adapter)

            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }
    }

    private fun setupCoverImage() {
        // The cover shows only when the banner string is non-empty; otherwise it is hidden so it
        // takes no space.
        if (!organisation.banner.banner.isEmpty()) {
            findViewById<CoverImageView>(R.id.cover).visibility = View.VISIBLE
            findViewById<CoverImageView>(R.id.cover).setCover(organisation.banner.banner)

            findViewById<CoverImageView>(R.id.cover).setOnClickListener { v ->  onCoverClick(this@LannelixNavigationActivity, v)}
        } else {
            findViewById<CoverImageView>(R.id.cover).visibility = View.GONE
        }
    }

    /**
     * Opens the banner link in a browser; an empty link does nothing.
     */
    private fun onCoverClick(activity: LannelixNavigationActivity, v: View) {
        val uri = activity.organisation.banner.linkUrl
        if (uri.isNotEmpty()) {
            var scheme = uri
            if (!scheme.startsWith("http://") && !scheme.startsWith("https://")) {
                scheme = "http://$scheme"
            }

            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme)))
        }
    }

    private fun loadTabs(organisation: Organisation) {
        val tabs = organisation.getTabs(localiser)
        setupViewPager(tabs)
    }

    override fun launchContent() {
        // If the home activity for this level is this class, reloads the theme config, rebuilds
        // tabs, applies the theme and cover, and returns to the first page.
        val defaultActivity = AppConfig.homeActivityFor(this, level)
        if (defaultActivity == io.aida.plato.activities.lannelix.navigation.LannelixNavigationActivity::class.java) {
            themer.loadConfig()
            loadTabs(organisation)
            applyTheme()
            setupCoverImage()

            findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem = 0
        } else {
            // Otherwise starts the configured home activity with the level as an extra and
            // finishes, so this screen does not stay on the back stack.
            val intent = Intent(this, AppConfig.homeActivityFor(this, level))
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .applyExtras()

            startActivity(intent)
            finish()
        }
    }

    override fun initViews() {
        // The organisation comes from the cache, so the first tabs reflect cached data until
        // launchContent runs.
        organisation = levelObjectService.cachedOrganisation
        try {
            loadTabs(organisation)
        } catch (e: IllegalStateException) {
            // Report the failure and continue with the rest of the setup.
            Sentry.captureException(e)
        }

        // Runs even when tab loading failed, so the cover and prompt buttons are still wired.
        setupCoverImage()

        // Each prompt button is bound to its handler; the "middle" buttons map to the Later
        // handlers.
        findViewById<TextView>(ViewIds.positive_enjoying).setOnClickListener { v: View -> onPositiveEnjoyingClick(this, v) }
        findViewById<TextView>(ViewIds.negative_enjoying).setOnClickListener { v: View -> onNegativeEnjoyingClick(this, v) }
        findViewById<TextView>(ViewIds.negative_rate).setOnClickListener { v: View -> onNegativeRateClick(this, v) }
        findViewById<TextView>(ViewIds.middle_rate).setOnClickListener { v: View -> onLaterRateClick(this, v) }
        findViewById<TextView>(ViewIds.positive_rate).setOnClickListener { v: View -> onPositiveRateClick(this, v) }
        findViewById<TextView>(ViewIds.negative_feedback).setOnClickListener { v: View -> onNegativeFeedbackClick(this, v) }
        findViewById<TextView>(ViewIds.middle_feedback).setOnClickListener { v: View -> onLaterFeedbackClick(this, v) }
        findViewById<TextView>(ViewIds.positive_feedback).setOnClickListener { v: View -> onPositiveFeedbackClick(this, v) }
    }

    @TargetApi(value = 21)
    override fun applyTheme() {
        // Status bar colouring is gated on AppConfig.sdkVersion rather than Build.VERSION.SDK_INT.
        if (AppConfig.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        // The tab strip background matches the navigation bar colour set in setupSystemBars.
        findViewById<RecyclerView>(R.id.recyclerView).setBackgroundColor(themer.surfaceColor)

        // Styles the prompt card with the message as its only accent text.
        themer.styleCardWithAccentText(findViewById<RelativeLayout>(R.id.rating_prompt), emptyList(), listOf(findViewById<TextView>(R.id.ratingMessage)))

        // All eight prompt buttons get the same outlined style, whichever step shows them.
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.positive_enjoying))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.negative_enjoying))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.positive_rate))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.negative_rate))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.middle_rate))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.positive_feedback))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.middle_feedback))
        themer.styleOutlinedLabel(findViewById<TextView>(ViewIds.negative_feedback))
    }

    fun onEvent(event: NotificationReadEvent) {
        // Redraws the tab strip, whose tabs may show per-tab state such as unread markers.
        this.adapter.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = "Main Navigation"

        // The layout must be set before setupSystemBars and before any findViewById call in this
        // class.
        setContentView(R.layout.navigation_bottom)

        setupSystemBars()
    }

    override fun onResume() {
        super.onResume()

        // The cast requires the pager to already hold a FragmentTabAdapter; with no adapter set, it
        // throws.
        val pagerAdapter = findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter as FragmentTabAdapter
        // Asks the visible fragment to refresh only when the pager holds fragments, then reapplies
        // the theme in case the config changed.
        if (pagerAdapter.hasFragments())
            pagerAdapter.getItem(findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem).requestContent()

        applyTheme()
    }

    fun onEvent(event: FeatureEvent) {
        // Redraws the tab strip when feature data changes.
        this.adapter.notifyDataSetChanged()
    }

    fun onEvent(event: ValueHolder) {
        // The event value is the target page index; selecting the current page returns early, so
        // its fragment is not cleaned up.
        if (findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem == event.value) return

        (findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter as FragmentTabAdapter).getItem(findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem).cleanUp()

        findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem = event.value

        // Runs the same syncs as the page change listener, then promptIfDue.
        syncAnalytics()
        syncOrganisation()
        registerPushIfNeeded()
        promptIfDue()
    }
}
