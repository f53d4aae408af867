/*
 * Base activity that rebuilds the organisation level from the launching intent's JSON extra and
 * builds the level's theme and string resolver from it. Subclasses may touch level, themer or
 * localiser only after this onCreate has run, because those lateinit fields are assigned nowhere
 * else. When launched from a notification, it dismisses the given notification. For tracked pushes
 * it also records an analytics event and may cancel the level's group notification. The activity
 * is registered on the default EventBus only between onStart and onStop.
 */
package app.ui.base

import android.annotation.TargetApi
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feature.DataPointUploader
import app.feature2.UpdateThemeEvent
import app.json.JsonHelper
import app.recycler.AdapterWrapper
import io.aida.plato.models.AnalyticsEvent

abstract class LevelActivity : AppCompatActivity() {

    protected lateinit var themer: ThemeHelper

    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var level: OrganisationLevel

    @Suppress("MemberVisibilityCanBePrivate")
    protected var extras: Bundle? = null

    /** The extras under the name the event calendar's and the feedback modals read them by. */
    protected fun getExtras2(): Bundle? = extras

    @Suppress("MemberVisibilityCanBePrivate")
    protected lateinit var localiser: StringResolver

    /**
     * Requires a "level" extra holding the level's JSON; a missing extras bundle or key throws a
     * NullPointerException from the !! operators before any other setup runs.
     */
    @TargetApi(21)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras = intent.extras

        val levelJson = extras!!.getString("level")!!
        level = OrganisationLevel.fromJson(JsonHelper.parseObject(levelJson))

        // close_notification_id is optional, and the -1 default skips the cancel.
        val closeId = extras!!.getInt("close_notification_id", -1)
        if (closeId != -1) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(closeId)
        }

        // A Notification analytics event for the current attendee is recorded only when the launch
        // carries both track_push set to true and a notification_id.
        val trackPush = extras!!.getBoolean("track_push", false)
        val notificationId = extras!!.getString("notification_id", null)
        if (trackPush && notificationId != null) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            DataPointUploader(this, level)
                    .saveItem(AnalyticsEvent.Companion.createEvent("Notification",
                            PreferenceStore.getAttendeeIdentity(this, level), null, notificationId))

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val notifications = ArrayList<StatusBarNotification>()
                for (notification in notificationManager.activeNotifications) {
                    // Matching is on the group key, so only notifications grouped under this
                    // level's organisationId are counted.
                    if (level.organisationId == notification.notification.group) {
                        notifications.add(notification)
                    }
                }

                // A single notification left in this level's group: cancel the one posted under the group id
                if (notifications.size == 1) {
                    notificationManager.cancel(level.organisationId.hashCode())
                }
            }
        }

        themer = ThemeHelper(this, level)
        // The status bar takes the level's primary colour; translucent status is cleared and
        // system bar backgrounds enabled so that statusBarColor takes effect.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window.statusBarColor = themer.primaryColor
        }

        localiser = StringResolver(this, level)
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * Empty handler for UpdateThemeEvent; it also gives the class an onEvent method, which this
     * EventBus version requires of any object passed to register.
     */
    fun onEvent(f: UpdateThemeEvent) {

    }

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): AdapterWrapper {
        return AdapterWrapper(adapter)
    }
}
