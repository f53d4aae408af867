/*
 * Base bottom sheet that shows a themed progress wheel first and later inflates a subclass layout
 * into a hidden content frame. Callers start loading through loadData or its aliases, which record
 * analytics, mark the feature as read and then either inflate now or defer until
 * onActivityCreated. loadState tracks this across lifecycle callbacks, and revealContent swaps the
 * wheel for the content once. Subclasses supply the layout and loadItem, and can override the
 * empty hooks.
 */
package app.ui.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.anim.FadeInAnimator
import app.anim.FadeOutAnimator
import de.greenrobot.event.EventBus
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.events2.PullToRefreshBinder
import app.feature.DataPointUploader
import app.feature.NotificationRepository
import app.feature.UserService
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.recycler.AdapterWrapper
import app.sync.SyncRepository
import app.sync2.FeatureEvent
import app.util.StringUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.models.AnalyticsEvent
import io.aida.plato.models.UnreadStatus
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

abstract class StarterBottomSheetFragment : BottomSheetDialogFragment(), ScreenSetup {

    protected lateinit var themer: ThemeHelper
    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var level: OrganisationLevel
    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var localiser: StringResolver
    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var userService: UserService
    protected lateinit var analyticsService: DataPointUploader

    protected lateinit var itemId: String

    /**
     * 0 means content is not inflated, 1 means loadData asked for content before the view existed,
     * and 2 means inflated, so later loadData calls only reload the item.
     */
    private var loadState: Int = 0
    /**
     * Set once revealContent has run, so the fade and its loadItem call happen a single time.
     */
    private var revealed: Boolean = false

    private var contentFrame: ViewGroup? = null
    private var progressWheel: ProgressWheel? = null

    protected var featureId: String? = null
        private set

    protected lateinit var featureType: String

    init {
        PullToRefreshBinder()
    }

    override fun onActivityCreated(savedState: Bundle?) {
        super.onActivityCreated(savedState)

        progressWheel = requireView().findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
        progressWheel!!.setBarColor(themer.bodyTextColor)
        themer.applyCardGradient(requireView())

        contentFrame = requireView().findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
        // Hidden until revealContent fades it in over the progress wheel.
        contentFrame!!.visibility = View.GONE

        analyticsService = DataPointUploader(requireActivity(), level)

        // Finishes a load deferred by loadData, where state 1 means it was called before the view
        // was created.
        if (loadState == 1) {
            inflateContent()
        }
    }

    /**
     * Does nothing when isReady is false. Otherwise it adds the subclass layout to the content
     * frame and runs the hooks in a fixed order, so views are bound before listeners and initViews
     * use them.
     */
    fun inflateContent() {
        if (isReady) {
            val inflater = LayoutInflater.from(activity)
            val contentView = inflater.inflate(layoutResId, contentFrame, false)
            contentFrame!!.addView(contentView)
            bindViews()
            onViewsReady()
            setupListeners()
            onScreenResumed()
            initViews()
            onContentReady()
            loadState = 2
        }
    }

    protected abstract val layoutResId: Int

    protected open fun onViewsReady() {

    }

    protected open fun onContentReady() {

    }

    /**
     * Runs once per instance: the wheel fades out over 200 ms, then the content fades in over 150
     * ms. loadItem starts at once, while onScreenResumed waits 200 ms and is skipped if the sheet
     * has lost its activity or view by then.
     */
    protected fun revealContent() {
        if (isReady && !revealed) {
            FadeOutAnimator(progressWheel)
                    .onFinished { _ ->
                        FadeInAnimator(contentFrame)
                                .withDuration(150)
                                .start()
                    }
                    .withDuration(200)
                    .start()

            loadItem()

            Handler().postDelayed({
                if (isReady) {
                    onScreenResumed()
                } }, 200)

            revealed = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = requireArguments()
        // A missing level argument fails fast. feature_id stays null when absent, which turns off
        // analytics and the unread update in loadData.
        val contentData = extras.getString("level") ?: throw RuntimeException("Level should not be null")
        level = OrganisationLevel.fromJson(JsonHelper.parseObject(contentData))
        userService = UserService(requireActivity(), level)
        featureId = extras.getString("feature_id")
        itemId = extras.getString("item_id", "")
        featureType = extras.getString("feature_type", "")

        themer = ThemeHelper(requireActivity(), level)
        localiser = StringResolver(requireActivity(), level)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_starter, container, false)

    }

    abstract override fun initViews()

    // Hooks run by inflateContent; empty unless a screen overrides them.
    protected open fun bindViews() {
    }

    protected open fun setupListeners() {
    }

    override fun applyTheme() {
    }

    override fun onScreenResumed() {
    }

    protected abstract fun loadItem()

    // Hooks a sheet may override to reload or clear what it shows; empty here.
    open fun refresh() {
    }

    open fun reset() {
    }

    protected open fun sendAnalytics() {
        // No event is sent without a feature id or before the view exists.
        if(isReady && StringUtils.isNotEmpty(featureId)) {
            analyticsService.saveItem(AnalyticsEvent.Companion.createEvent(featureType, PreferenceStore.getAttendeeIdentity(requireActivity(), level),
                    featureId,
                    itemId))
        }
    }

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): AdapterWrapper {
        return AdapterWrapper(adapter)
    }

    // Callers (speakers, exhibitor detail) name loadData prepare before show.
    fun prepare() = loadData()

    // ... and the event home and the lounge prepareForShow and setup.
    fun prepareForShow() = loadData()

    fun setup() = loadData()

    /**
     * Example: a first call before the view exists sets state 1, and onActivityCreated inflates
     * later. A first call after creation inflates at once. Later calls in state 2 only run
     * loadItem, while state 1 ignores further calls.
     */
    fun loadData() {
        sendAnalytics()

        if (StringUtils.isNotEmpty(featureId)) {
            val repository: SyncRepository<UnreadStatus> = NotificationRepository(requireActivity(), featureId!!, level)
            // Feeds {"unread":false} to the feature's notification repository, then posts
            // FeatureEvent so subscribers learn of the changed unread state.
            val parser = JsonObjectBuilder().putBoolean("unread", false).build().toString()
            repository.parseJson(parser)
            EventBus.getDefault().post(FeatureEvent(featureId!!))
        }

        if (loadState == 0) {
            if (isReady) {
                inflateContent()
            } else {
                loadState = 1
            }
        } else if (loadState == 2) {
            loadItem()
        }
    }

    open fun onHide() {

    }

    override fun onPause() {
        // Subclasses get onHide each time the sheet pauses, before the superclass handles the
        // pause.
        onHide()
        super.onPause()
    }

    /**
     * True only while attached to an activity with a created view; it guards each step that
     * inflates, animates or calls requireActivity.
     */
    val isReady: Boolean get() = activity != null && view != null
}
