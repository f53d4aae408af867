/*
 * Hosts an organisation's feature tabs in a non-swipeable pager with a tab strip above it, a cover
 * banner, and an in-app rating prompt. initViews builds the tabs and the cover and wires the
 * prompt buttons, applyTheme restyles and relabels everything on each resume, and launchContent
 * either rebuilds the screen or hands off to a different home activity. Tab switches arrive as
 * ValueHolder events carrying the target index, and each page change triggers analytics sync,
 * organisation sync and push registration. The rating prompt starts at an "enjoying" step and
 * moves to a rate step or a feedback step, and each answer is logged as a RATING REQUEST analytics
 * event and stored in PreferenceStore.
 */
package io.aida.plato.activities.navigation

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

import app.config.AppConfig
import app.config.PreferenceStore
import app.feature.DataPointUploader
import androidx.core.graphics.ColorUtils
import app.sync2.FeatureEvent
import app.sync2.NotificationReadEvent
import app.sync2.RateAppEvent
import app.sync2.SyncActivity
import app.sync2.TopTabAdapter
import app.sync2.ValueHolder
import app.util.IntentExtrasBuilder
import app.ui.base.BaseStarterFragment
import io.aida.plato.components.aspectviews.CoverImageView
import app.feature2.FeatureFragmentFactory
import io.aida.plato.components.fragments.NonSwipeableTabViewPager
import app.feature2.FragmentTabAdapter
import io.aida.plato.models.AnalyticsEvent
import io.aida.plato.models.FeatureList
import io.aida.plato.models.Organisation
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.util.Date

class BottomNavigationActivity : SyncActivity() {

    /**
     * Tab strip adapter, set only when setupRecyclerView finds at least one tab. The FeatureEvent
     * and NotificationReadEvent handlers read it only once it has been set.
     */
    private lateinit var adapter: TopTabAdapter

    /**
     * The navigation bar is coloured as soon as the layout is set, and setupViewPager colours it
     * again after every tab rebuild.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Main Navigation"
        setContentView(R.layout.navigation_bottom)
        updateNavigationBar()
    }

    override fun initViews() {
        setSupportActionBar(findViewById(R.id.toolbar))
        // An IllegalStateException thrown while building the tabs is reported to Sentry instead of
        // crashing, so the cover and the rating buttons below are still set up.
        try {
            loadTabs(organisation)
        } catch (e: IllegalStateException) {
            Sentry.captureException(e)
        }
        setupCover()
        val bottomNavigationActivity = this

        // A "yes" at the enjoying step moves the prompt to the rate step by swapping
        // enjoyingContainer for rateContainer, and the prompt itself stays visible.
        findViewById<TextView>(R.id.positive_enjoying).setOnClickListener({
            bottomNavigationActivity.findViewById<TextView>(R.id.ratingMessage).text = localiser.getString("global.message.rate")
            bottomNavigationActivity.findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.GONE
            bottomNavigationActivity.findViewById<LinearLayout>(R.id.rateContainer).visibility = View.VISIBLE
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "POSITIVE ENJOYING"))
        })

        // A "no" at the enjoying step moves the prompt to the feedback step instead of the rate
        // step.
        findViewById<TextView>(R.id.negative_enjoying).setOnClickListener({
            bottomNavigationActivity.findViewById<TextView>(R.id.ratingMessage).text = localiser.getString("global.message.feedback")
            bottomNavigationActivity.findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.GONE
            bottomNavigationActivity.findViewById<LinearLayout>(R.id.feedbackContainer).visibility = View.VISIBLE
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "NEGATIVE ENJOYING"))
        })

        // Declining to rate closes the prompt and stores the refusal under AppConfig.defaultLevel.
        // The analytics event is recorded under this activity's level.
        findViewById<TextView>(R.id.negative_rate).setOnClickListener({
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
            PreferenceStore.setRatingDenied(bottomNavigationActivity,
                    AppConfig.defaultLevel, true)
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "NEGATIVE RATE"))
        })

        // "Later" closes the prompt and stores the current time in epoch milliseconds as the
        // moment the prompt was postponed.
        findViewById<TextView>(R.id.middle_rate).setOnClickListener({
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
            PreferenceStore.setRatingDelayedAt(bottomNavigationActivity,
                             AppConfig.defaultLevel, Date().time)
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "LATER RATE"))
        })

        findViewById<TextView>(R.id.positive_rate).setOnClickListener({
            try {
                bottomNavigationActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bottomNavigationActivity.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                bottomNavigationActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + bottomNavigationActivity.packageName)))
            }

            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "POSITIVE RATE"))
            // The rating is marked done only after the store has been launched.
            PreferenceStore.setRatingDone(bottomNavigationActivity,
                    AppConfig.defaultLevel, true)
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
        })

        findViewById<TextView>(R.id.negative_feedback).setOnClickListener({
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
            PreferenceStore.setRatingDenied(bottomNavigationActivity,
                    AppConfig.defaultLevel, true)
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "NEGATIVE FEEDBACK"))
        })

        findViewById<TextView>(R.id.middle_feedback).setOnClickListener({
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
            PreferenceStore.setRatingDelayedAt(bottomNavigationActivity,
                    AppConfig.defaultLevel, Date().time)
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "LATER FEEDBACK"))
        })

        // Agreeing to give feedback builds an email to the organisation's support address. The
        // subject is "[<organisation name>] <localised feedback label>", and the body holds a
        // fixed prompt text.
        findViewById<TextView>(R.id.positive_feedback).setOnClickListener({
            bottomNavigationActivity.findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.GONE
            val intent = Intent(Intent.ACTION_SEND)
            val feedbackEmail = bottomNavigationActivity.organisation.appConfig.supportEmail
            intent.data = Uri.parse("mailto:" + feedbackEmail)
            intent.type = "message/rfc822"
            IntentExtrasBuilder(intent)
                    .putStringArray(Intent.EXTRA_EMAIL, arrayOf(feedbackEmail))
                    .putString(Intent.EXTRA_SUBJECT, "[" + bottomNavigationActivity.organisation.name +
                            "] " + bottomNavigationActivity.localiser.getString("support_modal.labels.feedback"))
                    .putString(Intent.EXTRA_TEXT, "Thank you for taking the time to give us feedback. " +
                            "Please enter your feedback below")
                    .applyExtras()
            bottomNavigationActivity.startActivity(intent)
            DataPointUploader(bottomNavigationActivity, level).saveItem(AnalyticsEvent.Companion.createEvent("RATING REQUEST",
                    PreferenceStore.getAttendeeIdentity(bottomNavigationActivity, level), null, "POSITIVE FEEDBACK"))
            PreferenceStore.setRatingDone(bottomNavigationActivity,
                    AppConfig.defaultLevel, true)
        })
    }

    override fun onScreenResumed() {}

    /**
     * Status bar colouring is applied only on API 21 and above. The annotation lets the API 21
     * window calls inside that check pass lint.
     */
    @TargetApi(21)
    override fun applyTheme() {
        if (AppConfig.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.backgroundColor
        }
        findViewById<RecyclerView>(R.id.recyclerView).setBackgroundColor(themer.surfaceColor)
        val ratingMessage = findViewById<TextView>(R.id.ratingMessage)
        // This runs on every onResume, so the "enjoying" text is set only while the prompt is at
        // its first step.
        if (findViewById<LinearLayout>(R.id.enjoyingContainer).visibility == View.VISIBLE) {
            ratingMessage.text = localiser.getString("global.message.enjoying")
        }
        val ratingPrompt = findViewById<RelativeLayout>(R.id.rating_prompt)
        // Styles the prompt card with the rating message as its only accent text.
        themer.styleCardWithAccentText(ratingPrompt, emptyList(),
                listOf(findViewById<TextView>(R.id.ratingMessage)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.positive_enjoying)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.negative_enjoying)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.positive_rate)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.negative_rate)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.middle_rate)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.positive_feedback)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.middle_feedback)))
        themer.styleFilledButtons(listOf(findViewById<TextView>(R.id.negative_feedback)))
        // Button labels are reapplied on every theme pass. The negative rate button and the
        // negative feedback button share the "feedback_no" key, and both "later" buttons share one
        // key.
        findViewById<TextView>(R.id.positive_enjoying).text = localiser.getString("global.message.enjoying_yes")
        findViewById<TextView>(R.id.negative_enjoying).text = localiser.getString("global.message.enjoying_no")
        findViewById<TextView>(R.id.positive_rate).text = localiser.getString("global.message.rating_yes")
        findViewById<TextView>(R.id.negative_rate).text = localiser.getString("global.message.feedback_no")
        findViewById<TextView>(R.id.middle_rate).text = localiser.getString("global.message.later")
        findViewById<TextView>(R.id.positive_feedback).text = localiser.getString("global.message.feedback_yes")
        findViewById<TextView>(R.id.middle_feedback).text = localiser.getString("global.message.later")
        findViewById<TextView>(R.id.negative_feedback).text = localiser.getString("global.message.feedback_no")
    }

    /**
     * The navigation bar takes the surface colour. On Android O and later, a surface with
     * luminance above 0.5 (for example white, which has luminance 1.0) also gets the
     * light-navigation-bar flag, which makes the bar's icons dark. The assignment replaces every
     * other system UI flag on the decor view.
     */
    private fun updateNavigationBar() {
        window.navigationBarColor = themer.surfaceColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ColorUtils.calculateLuminance(themer.surfaceColor) > 0.5) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        }
    }

    /**
     * If this activity is still the configured home for the level, the screen is rebuilt in place:
     * theme config, tabs, styling and cover are reloaded, and the pager returns to the first tab.
     * Otherwise the configured home activity is started with the level, and this one finishes so
     * it does not stay on the back stack.
     */
    override fun launchContent() {
        if (AppConfig.homeActivityFor(this, level) == BottomNavigationActivity::class.java) {
            themer.loadConfig()
            loadTabs(organisation)
            applyTheme()
            setupCover()
            findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem = 0
        } else {
            val intent = Intent(this, AppConfig.homeActivityFor(this, level))
            IntentExtrasBuilder(intent).putLevel(level).applyExtras()
            startActivity(intent)
            finish()
        }
    }

    private fun loadTabs(organisation: Organisation) {
        setupViewPager(organisation.getTabs(localiser))
    }

    /**
     * Creates one fragment per feature with an empty title, because the tab strip draws the tab
     * labels itself.
     */
    private fun setupViewPager(tabs: FeatureList) {
        val fragmentManager = supportFragmentManager
        val adapter = FragmentTabAdapter(fragmentManager, tabs)
        tabs.forEach { feature -> adapter.addFragment(FeatureFragmentFactory.createFragment(this@BottomNavigationActivity, level, feature), "") }

        val viewPager = findViewById<NonSwipeableTabViewPager>(R.id.viewPager)

        // Any previous adapter's fragments are removed and its views cleared before the new
        // adapter is attached, so fragments from the old tab set are not kept. The cast assumes
        // the pager's adapter is only ever set here.
        if (viewPager.adapter != null) {
            val fragmentAdapter = viewPager.adapter as FragmentTabAdapter
            fragmentAdapter.removeAllFragments()
            viewPager.adapter = null
            viewPager.removeAllViews()
        }

        viewPager.adapter = adapter
        setupRecyclerView(0)
        viewPager.currentItem = 0
        // The listener is attached after currentItem is set to 0, so the first page never fires
        // onPageSelected. That is why the first fragment is asked for its content directly below.
        viewPager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                syncAnalytics()
                syncOrganisation()
                registerPushIfNeeded()
            }
        })

        // Each created fragment is cast to BaseStarterFragment, so any other fragment type here
        // throws.
        if (adapter.fragments.size > 0) {
            (adapter.fragments[0] as BaseStarterFragment).requestContent()
        }

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The tab strip is hidden when there are zero tabs or one tab.
        if (tabs.size <= 1) {
            recyclerView.visibility = View.GONE
        } else {
            recyclerView.visibility = View.VISIBLE
        }

        updateNavigationBar()
    }

    /**
     * Lays the tabs out in a grid with one column per tab, so all tabs share a single row evenly:
     * 4 tabs give a span count of 4. With no tabs nothing is built and the adapter field stays
     * uninitialised, which the event handlers check for.
     */
    private fun setupRecyclerView(index: Int) {
        val items = organisation.getTabs(localiser)
        if (items.size > 0) {
            val layoutManager = GridLayoutManager(this@BottomNavigationActivity, items.size)
            adapter = TopTabAdapter(this@BottomNavigationActivity, items, level)
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = wrapAdapter(adapter)
            val mRecyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            mRecyclerView.adapter = adapter
        }
    }

    private fun setupCover() {
        if (!organisation.banner.banner.isEmpty()) {
            val cover = findViewById<CoverImageView>(R.id.cover)
            cover.visibility = View.VISIBLE
            cover.setCover(organisation.banner.banner)
            cover.setOnClickListener {
                val url = organisation.banner.linkUrl
                if (url.isNotEmpty()) {
                    val newUrl: String
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        newUrl = "http://" + url
                    } else {
                        newUrl = url
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
                    startActivity(intent)
                }
            }
        } else {
            val cover = findViewById<CoverImageView>(R.id.cover)
            cover.visibility = View.GONE
        }
    }

    /**
     * Redraws every tab in the strip. Nothing happens if no tabs were ever built.
     */
    fun onEvent(event: FeatureEvent) {
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    fun onEvent(event: NotificationReadEvent) {
        if (::adapter.isInitialized) adapter.notifyDataSetChanged()
    }

    /**
     * event.value is the target tab index. The switch happens only when that index differs from
     * the current tab. The tab being left is cleaned up before the switch, and then the same syncs
     * as a page selection run, followed by a rating prompt check.
     */
    fun onEvent(event: ValueHolder) {
        if (findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem != event.value) {
            val viewPager = findViewById<NonSwipeableTabViewPager>(R.id.viewPager)
            (viewPager.adapter as FragmentTabAdapter).getItem(viewPager.currentItem).cleanUp()
            findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem = event.value
            syncAnalytics()
            syncOrganisation()
            registerPushIfNeeded()
            promptIfDue()
        }
    }

    /**
     * Only the two listed organisation ids get the prompt. It is reset to the enjoying step, with
     * the rate and feedback steps hidden, and then shown.
     */
    fun onEvent(event: RateAppEvent) {
        if (AppConfig.defaultLevel.organisationId ==
                "332f0498-2426-4dfd-98b3-c5f440c8d67c" || AppConfig.defaultLevel.organisationId ==
                "df728d55-2241-41bf-b833-d558c7fa43ad") {
            findViewById<TextView>(R.id.ratingMessage).text = localiser.getString("global.message.enjoying")
            findViewById<LinearLayout>(R.id.enjoyingContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rateContainer).visibility = View.GONE
            findViewById<LinearLayout>(R.id.feedbackContainer).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rating_prompt).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter is read as nullable because it is missing when the tabs failed to load in
        // initViews. The visible tab's fragment is asked to reload its content only when the
        // adapter holds fragments.
        val fragmentAdapter = findViewById<NonSwipeableTabViewPager>(R.id.viewPager).adapter as FragmentTabAdapter?
        if (fragmentAdapter != null && fragmentAdapter.hasFragments()) {
            fragmentAdapter.getItem(findViewById<NonSwipeableTabViewPager>(R.id.viewPager).currentItem)
                    .requestContent()
        }
        // applyTheme runs after every resume, which is what the enjoying-step check inside it
        // relies on.
        applyTheme()
    }
}
