package io.aida.plato

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import app.base.LevelCarrier
import app.base.LevelEvent
import app.base.LevelHolder
import app.base.LevelRequest
import app.config.AppConfig
import io.aida.plato.activities.splash.UpgradeActivity
import io.aida.plato.activities.profile.EditProfileModalActivity
import profile.ProfileIncompleteEvent
import app.config.PreferenceStore
import app.feature.UserService
import app.util.IntentExtrasBuilder
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import de.greenrobot.event.EventBus
import io.aida.plato.activities.splash.LanguageSelectionModalActivity
import io.aida.plato.activities.splash.SplashActivity

/** The Application: holds the app-wide state that screens and notifications share. */
class Plato : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        PreferenceStore.initDeviceId(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) { isAppResumed = true }
            override fun onActivityPaused(activity: Activity) { isAppResumed = false }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        EventBus.getDefault().register(this)
        // The event-home screens join the Firebase app "lannelix-fb" (LiveSessionsFragment, EventHomeFragment): it is
        // made here, at the program's start, on the Realtime Database stand-in.
        if (FirebaseApp.getApps(this).none { it.name == "lannelix-fb" }) {
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("plato").build(), "lannelix-fb")
        }
    }

    /** The stored language is not one the organisation offers (LaunchRouter, SyncActivity): ask for one. */
    fun onEvent(event: LevelHolder) {
        val intent = Intent(this, LanguageSelectionModalActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentExtrasBuilder(intent).putLevel(event.level).applyExtras()
        startActivity(intent)
    }

    /** The session was revoked (ApiResponseCallback's 401) or ended: clear it and go back to the launch. */
    fun onEvent(event: LevelCarrier) {
        if (PreferenceStore.getAttendeeIdentity(this, event.level) == null) return
        UserService(this, event.level).clearSessionData()
        startActivity(Intent(this, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** The exit row of an event's briefcase (BriefcaseAdapter): back to the container's home. */
    fun onEvent(event: LevelRequest) {
        val intent = Intent(this, AppConfig.homeActivityFor(this, AppConfig.defaultLevel)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        IntentExtrasBuilder(intent).putLevel(AppConfig.defaultLevel).applyExtras()
        startActivity(intent)
    }

    /** A guest confirmed the login prompt (LoginAlert, the live and chat screens): open the login of the level's auth mode. */
    fun onEvent(event: LevelEvent) {
        val organisation = event.level.openCache(this).cachedOrganisation
        val intent = Intent(this, AppConfig.loginActivityFor(organisation, organisation.appConfig.loginType)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentExtrasBuilder(intent).putLevel(event.level).applyExtras()
        startActivity(intent)
    }

    /** The organisation needs a newer app than this one (SyncActivity, FirstTimeDownloadActivity): ask for the upgrade. */
    fun onEvent(event: app.launch.LevelCarrier) {
        val intent = Intent(this, UpgradeActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentExtrasBuilder(intent).putLevel(event.level).applyExtras()
        startActivity(intent)
    }

    /** The synced organisation asks for profile fields the user has not filled (SyncActivity): open the start's profile form. */
    fun onEvent(event: ProfileIncompleteEvent) {
        val intent = Intent(this, EditProfileModalActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        IntentExtrasBuilder(intent).putLevel(event.level).putBoolean("post_login", true).applyExtras()
        startActivity(intent)
    }

    override fun onTerminate() {
        EventBus.getDefault().unregister(this)
        super.onTerminate()
    }

    companion object {
        /** The application context, set in onCreate. */
        @JvmStatic
        var appContext: Context? = null

        /** An intent to open in place of the home screen once the launch flow ends (e.g. from a push). */
        @JvmStatic
        var pendingIntent: Intent? = null

        /** The id of the conversation shown on screen, while its fragment is resumed. */
        @JvmStatic
        var versionName: String? = null

        /** True while one of the app's activities is in the foreground. */
        @JvmStatic
        var isAppResumed: Boolean = false

        /** One bandwidth meter for every player's track selection (timeline audio/video). */
        @JvmStatic
        val bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter()

        /** Starts an activity from the application context, in a new task (Java: Plato.Companion.startActivity). */
        fun startActivity(intent: Intent) {
            val context = appContext ?: throw IllegalStateException("Plato has not been created")
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        /** The app's versionName from the package manager, "" when unknown. */
        @JvmStatic
        fun getAppVersion(context: Context): String = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
