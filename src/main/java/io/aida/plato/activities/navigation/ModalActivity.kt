/*
 * Base class for full-screen modal screens. onCreate reads three flags from the extras,
 * "hide_toolbar", "hide_status_bar" and "no_close", and sets the shared modal layout. It then
 * inflates the subclass layout from getLayoutResId into the content frame and wires the close and
 * action buttons. onPostCreate styles the toolbar and then calls initViews and applyTheme.
 * onResume sets the title and calls onScreenResumed. A tap on the action button goes through the
 * actionsEnabled gate: it disables actions and calls onActionTriggered, and the subclass must call
 * enableActions (or handleAction) before the next tap has any effect.
 */
package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.config.AppConfig
import app.ui.base.LevelActivity
import app.ui.base.ScreenSetup
import app.util.SafeRunner
import app.util.TabLayoutFonts
import app.util.UiUtils
import com.facebook.R
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.models.Organisation
import java.util.Arrays
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R as AppR

abstract class ModalActivity : LevelActivity(), ScreenSetup {
    companion object {
         /**
          * Sets only SYSTEM_UI_FLAG_FULLSCREEN on the decor view, which replaces any other
          * visibility flags it had, and hides the framework action bar if there is one.
          */
         private fun hideSystemUi(activity: ModalActivity) {
             val rootView = activity.window.decorView
             val flags = View.SYSTEM_UI_FLAG_FULLSCREEN
             rootView.systemUiVisibility = flags
             val actionBar = activity.actionBar
             actionBar?.hide()

         }
    }
    private var closeButton: ImageView? = null
    private var actionButton: ImageView? = null
    private var title: TextView? = null
    private var fragmentFrame: ViewGroup? = null
    private var toolbar: View? = null
    private var bottomSheetLayout: BottomSheetLayout? = null

    private var dataStore: Organisation? = null

    /**
     * All three flags default to false when the extra is absent, giving a modal with a toolbar, a
     * status bar and a close button.
     */
    private var hideToolbar = false
    private var hideStatusBar = false
    private var noClose = false

    private var ivCloseNoToolbar: ImageView? = null
    private var llCloseNoToolbarContainer: View? = null

    protected abstract fun getFeatureTitle(): String

    protected abstract fun getLayoutResId(): Int

    protected open fun getActionIconRes(): Int = AppR.drawable.modal_ok

    protected abstract fun onActionTriggered()

    protected val bottomSheet: BottomSheetLayout?
        get() = bottomSheetLayout

    protected fun getContentView(): View {
        val contentView = this.findViewById<View>(android.R.id.content)
        return contentView
    }

    protected fun getDataStore(): Organisation? = dataStore

    protected fun hideActionButton() {
        actionButton!!.visibility = View.INVISIBLE
    }

    fun hideCloseButton() {
        closeButton!!.visibility = View.INVISIBLE
        llCloseNoToolbarContainer!!.visibility = View.INVISIBLE
    }

    fun showCloseNoToolbar() {
        toolbar!!.visibility = View.GONE
        llCloseNoToolbarContainer!!.visibility = View.VISIBLE
        val closeNoToolbarBgd = ivCloseNoToolbar!!.background as GradientDrawable
        closeNoToolbarBgd.setColor(UiUtils.withAlpha(themer.getWhiteColor(), 0.5f))
    }

    /**
     * This gate starts out true, so the first action tap always reaches onActionTriggered.
     */
    private var actionsEnabled = true

    protected fun disableActions() {
        actionsEnabled = false
    }

    protected fun enableActions() {
        actionsEnabled = true
    }

    private fun onCloseClicked(v: View) {
        closeModal()
    }

    /** enableActions under the name some modal screens call it by (the pictionary's modals). */
    protected fun handleAction() = enableActions()

    /**
     * The keyboard is hidden before finish so it does not remain over the screen below. The
     * overridden transition fades the next screen in while this one exits top to bottom.
     */
    protected open fun closeModal() {
       UiUtils.hideKeyboard(this)
       finish()
       overridePendingTransition(R.anim.abc_fade_in, AppR.anim.top_to_bottom_exit)
    }

    private fun onCloseNoToolbarClicked(v: View) {
        closeModal()
    }

    // Actions stay disabled until the subclass re-enables them
    private fun onActionClicked(v: View) {
        if (actionsEnabled) {
            disableActions()
            onActionTriggered()
        }
    }

    fun setTitleText(titleText: String) {
        title!!.text = titleText
    }

    fun getRobotoTypeface(): Typeface {
        return TabLayoutFonts.loadRobotoRegular(this)
    }

    protected fun setBottomSheet(bottomSheet: BottomSheetLayout?) {
        this.bottomSheetLayout = bottomSheet
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Order matters here. The status bar is hidden before setContentView, and views must be found
     * before the subclass layout is inflated and the listeners attached. The toolbar and close
     * flags are applied only once those views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideToolbar = extras!!.getBoolean("hide_toolbar", false)
        hideStatusBar = extras!!.getBoolean("hide_status_bar", false)
        noClose = extras!!.getBoolean("no_close", false)

        if (hideStatusBar) {
            hideSystemUiDeferred()
        }

        setContentView(AppR.layout.modal)

        val cache = level.openCache(this)
        dataStore = cache.cachedOrganisation

        closeButton = findViewById(AppR.id.close)
        ivCloseNoToolbar = findViewById(AppR.id.close_no_toolbar)
        llCloseNoToolbarContainer = findViewById(AppR.id.close_no_toolbar_container)
        toolbar = findViewById(AppR.id.toolbar)
        actionButton = findViewById(AppR.id.action)
        title = findViewById(R.id.title)
        fragmentFrame = findViewById(AppR.id.content_frame)

        // With attachToRoot true, the subclass layout is added as a child of content_frame, so
        // subclass views can be found from the activity after this line.
        layoutInflater.inflate(getLayoutResId(), fragmentFrame, true)

        closeButton!!.setOnClickListener(::onCloseClicked)
        llCloseNoToolbarContainer!!.setOnClickListener(::onCloseNoToolbarClicked)
        actionButton!!.setOnClickListener(::onActionClicked)

        // This is checked before noClose, so with both flags set the container shown here is made
        // invisible again by hideCloseButton.
        if (hideToolbar) {
            showCloseNoToolbar()
        }

        if (noClose) {
            hideCloseButton()
        }
    }

    /**
     * Called from onPostCreate, after onCreate of both this class and its subclass. Because of
     * that, getActionIconRes can already see the subclass's fragment.
     */
    @TargetApi(21)
    protected fun setupToolbar() {
        if (AppConfig.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getPrimaryColor()
        }
        themer.styleCard(toolbar!!, Arrays.asList(title!!), ArrayList())

        closeButton!!.setImageBitmap(UiUtils.getTintedBitmap(this, getCloseIconRes(), themer.getSubtleTextColor()))

        val actionRes = getActionIconRes()
        // -1 is the "no action icon" value that subclasses return when their fragment has no
        // action. The button then keeps whatever image the layout gave it.
        if (actionRes != -1) {
            actionButton!!.setImageBitmap(UiUtils.getTintedBitmap(this, actionRes, themer.getSubtleTextColor()))
        }
    }

    protected fun showToolbar() {
        toolbar!!.visibility = View.VISIBLE
    }

    /**
     * initViews runs before applyTheme, and both run after the bottom sheet is found, so either
     * can use bottomSheet.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
        this.bottomSheetLayout = findViewById(AppR.id.bottomsheet)
        initViews()
        applyTheme()
    }

    /**
     * The title is reapplied on every resume, so getFeatureTitle must give a usable value whenever
     * the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        setTitleText(getFeatureTitle())
        onScreenResumed()
    }

    protected fun getActionButton() = actionButton

    /** The setup hooks some modal screens write instead of initViews (FramedPhotoActivity): data, then listeners. */
    override fun initViews() {
        loadData()
        bindListeners()
    }

    open fun loadData() {}

    open fun bindListeners() {}

    override fun onScreenResumed() {}

    /** The level, strings and theme under the names some modal screens call them (SendNotificationActivity). */
    protected fun level() = level

    protected fun labels() = localiser

    protected fun uiTheme() = themer

    protected fun getCloseIconRes() = AppR.drawable.modal_close

    /**
     * Called from onCreate before the layout is set, when the decor view may not have been created
     * yet; the call goes through SafeRunner.runSafely.
     */
    private fun hideSystemUiDeferred() {
        SafeRunner.runSafely {
            hideSystemUi(this@ModalActivity)
        }
    }
}
