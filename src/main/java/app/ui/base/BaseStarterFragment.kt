/*
 * Shows a progress wheel first and builds a screen's real content later. Calling requestContent
 * logs an analytics event and marks the feature read. It also moves viewState from 0 to 1. Once
 * both the activity and the view exist, a delayed inflate fills the content frame, runs the setup
 * hooks in a fixed order and sets state 2. A subclass calling showTooltipIfNeeded then swaps the
 * wheel for the content and triggers onScreenResumed and reload, and onResume repeats that refresh
 * while the state is 2.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.recycler.AdapterWrapper
import app.anim.FadeInAnimator
import app.anim.FadeOutAnimator
import app.anim.ViewAnimation
import de.greenrobot.event.EventBus
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.events2.PullToRefreshBinder
import app.events2.RefreshAction
import app.feature.DataPointUploader
import app.feature.NotificationRepository
import app.feature.UserService
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.sync2.FeatureEvent
import app.util.StringUtils
import app.util.ToastUtils

import com.pnikosis.materialishprogress.ProgressWheel

import io.aida.plato.models.AnalyticsEvent
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

abstract class BaseStarterFragment : Fragment(), ScreenSetup {
	private var contentFrame: ViewGroup? = null
	// 0: not inflated, 1: inflate requested but not yet done, 2: inflated
	private var viewState: Int = 0
	/**
	 * Set once the wheel has been faded out for the current view, and cleared when a recreated
	 * view re-arms the inflate.
	 */
	private var tooltipShown: Boolean = false
	private var progressWheel: ProgressWheel? = null
	/**
	 * When this is null or empty, requestContent skips both the analytics event and the read
	 * marking.
	 */
	private var featureId: String? = null
	
	private lateinit var itemId: String
	private lateinit var featureType: String
	protected lateinit var themer: ThemeHelper
	protected lateinit var level: OrganisationLevel
	protected lateinit var localiser: StringResolver
	protected lateinit var userService: UserService
	protected lateinit var analyticsService: DataPointUploader
	protected val subscriptions: PullToRefreshBinder = PullToRefreshBinder()
	fun isTooltipShown(): Boolean = this.tooltipShown
	
	fun scheduleContentInflate() {
		// After 500 ms the fragment may have lost its view or activity. In that case inflateLayout
		// does nothing and viewState stays at 1.
		android.os.Handler().postDelayed({ this.inflateLayout() }, 500L)
	}
	
	private fun inflateLayout() {
		if (this.isReady()) {
			
			val inflater : LayoutInflater = LayoutInflater.from(this.activity)
			// attachToRoot is false, so the frame's layout params are applied while the view
			// itself is added on the next line.
			val view : View = inflater.inflate(contentLayoutId(), this.contentFrame, false)
			this.contentFrame!!.addView(view)
			
			// The hooks run in this order, so bindViews can rely on views found in initViews and
			// on the theme already applied. The state becomes 2 only after onLayoutReady returns.
			this.initViews()
			this.onViewInflated()
			this.applyTheme()
			this.onScreenResumed()
			this.bindViews()
			this.onLayoutReady()
			this.viewState = 2
		}
	}
	
	// ScreenSetup hooks: empty unless a screen overrides them.
	override fun initViews() {
	}
	
	override fun applyTheme() {
	}
	
	override fun onScreenResumed() {
	}
	
	// The lists fetch what their feature publishes here, once their content shows (refreshDelayed).
	open fun reload() {
	}
	
	protected open fun onViewInflated() {
	}
	
	protected open fun onLayoutReady() {
	}
	
	protected abstract fun bindViews()
	
	protected abstract fun contentLayoutId(): Int
	
	protected open fun onContentShown() {
	}
	
	private fun showHintTooltip(animation: ViewAnimation) {
		FadeInAnimator(this.contentFrame)
				.withDuration(150L)
				.start()
	}
	
	protected fun getClassName(): String {
		return javaClass.simpleName
	}
	
	protected open fun showTooltipIfNeeded() {
		// The tooltipShown flag makes this run at most once per view.
		if (isReady() && !this.tooltipShown) {
			// When the wheel's 200 ms fade-out finishes, the content frame fades in over 150 ms.
			FadeOutAnimator(this.progressWheel)
					.onFinished { this.showHintTooltip(it) }
					.withDuration(200L)
					.start()
			onContentShown()
			// The refresh waits 200 ms, the length of the wheel fade, and is skipped if the view
			// is gone by then.
			android.os.Handler().postDelayed({ this.refreshDelayed() }, 200L)
			this.tooltipShown = true
		}
	}
	
	private fun refreshDelayed() {
		if (this.isReady()) {
			onScreenResumed()
			reload()
		}
	}
	
	protected open fun trackFeatureEvent() {
		// featureType and itemId fall back to empty strings in onCreate, so only a missing or
		// empty feature id suppresses the event.
		if (this.isReady() && StringUtils.isNotEmpty(this.featureId)) {
			val userUuid = PreferenceStore.getAttendeeIdentity(requireActivity(), this.level)
			
			val event = AnalyticsEvent.Companion.createEvent(
					this.featureType,
					userUuid,
					this.featureId,
					this.itemId)
			analyticsService.saveItem(event)
		}
	}
	
	open fun cleanUp() {
	
	}
	
	override fun onPause() {
		// The subclass's cleanUp runs before the framework's own pause handling.
		this.cleanUp()
		super.onPause()
	}
	
	// A screen come back to sets itself up and fetches again as when its content first showed.
	override fun onResume() {
		super.onResume()
		// In states 0 and 1 there is no content to refresh yet, so the first refresh comes from
		// showTooltipIfNeeded instead.
		if (this.viewState == 2) {
			this.refreshDelayed()
		}
	}
	
	open fun refresh(action: RefreshAction) {
		ToastUtils.showToast(activity, "refresh called")
	}
	
	fun wrapAdapter(adapter: RecyclerView.Adapter<*>): AdapterWrapper {
		return AdapterWrapper(adapter)
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		
		this@BaseStarterFragment.progressWheel = requireView().findViewById<View>(R.id.fragment_starter_progress_wheel) as ProgressWheel
		// themer is created in onCreate, which runs before this callback, so it is already set
		// here.
		this@BaseStarterFragment.progressWheel!!.setBarColor(themer.getBodyTextColor())
		this@BaseStarterFragment.themer.applyCardGradient(requireView())
		this@BaseStarterFragment.contentFrame = requireView().findViewById<View>(R.id.fragment_starter_content_frame) as ViewGroup
		this@BaseStarterFragment.contentFrame!!.visibility = View.GONE
		this@BaseStarterFragment.analyticsService = DataPointUploader(requireActivity(), this.level)
		
		// A requestContent call that arrived before the view existed is honoured here, and a
		// recreated view gets its content inflated again.
		if (this@BaseStarterFragment.viewState == 2) {
			// Dropping back to 1 and clearing tooltipShown lets the new view fade its wheel out
			// again after inflating.
			this@BaseStarterFragment.viewState = 1
			this@BaseStarterFragment.tooltipShown = false
		}
		if (this@BaseStarterFragment.viewState == 1) {
			scheduleContentInflate()
		}
		
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val args = requireArguments()
		
		val levelString: String? = args.getString("level")
		if (levelString == null) {
			// level is the only mandatory argument, because every service built below needs it.
			throw RuntimeException("Level should not be null")
		}
		level = OrganisationLevel.fromJson(JsonHelper.parseObject(levelString))
		userService = UserService(this.requireActivity(), this.level)
		this@BaseStarterFragment.featureId = args.getString("feature_id")
		this@BaseStarterFragment.itemId = args.getString("item_id", "")
		this@BaseStarterFragment.featureType = args.getString("feature_type", "")
		this@BaseStarterFragment.themer = ThemeHelper(this@BaseStarterFragment.requireActivity(), level)
		this@BaseStarterFragment.localiser = StringResolver(this@BaseStarterFragment.requireActivity(), level)
		
	}
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val view: View = inflater.inflate(R.layout.fragment_starter, container, false)
		return view
	}
	
	fun isReady(): Boolean {
		// The delayed callbacks rely on this check to become no-ops once the fragment has lost its
		// activity or view.
		return this.activity != null && this.view != null
	}
	
	fun requestContent() {
		trackFeatureEvent()
		if (StringUtils.isNotEmpty(this.featureId)) {
			// Each call writes unread=false and posts a FeatureEvent, even when the feature was
			// already read.
			val repository = NotificationRepository(requireActivity(), this.featureId!!, this.level)
			//mark the feature as read
			val json = JsonObjectBuilder()
					.putBoolean("unread", false)
					.build()
			repository.parseJson(json.toString())
			EventBus.getDefault().post(FeatureEvent(this.featureId!!))
		}
		
		// From state 0 the state always moves to 1. If the view does not exist yet,
		// onActivityCreated schedules the inflate later. In state 1 nothing more happens, so
		// repeated calls never inflate twice. In state 2 only onContentShown runs again.
		if (viewState == 0) {
			
			if (this.isReady()) {
				this.viewState = 1
				this.scheduleContentInflate()
			} else {
				this.viewState = 1
			}
			
		} else if (viewState == 2) {
			this.onContentShown()
		}
	}
}
