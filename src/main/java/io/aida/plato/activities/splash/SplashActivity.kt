/*
 * Shows a splash screen, optionally an animated GIF, then after a delay opens either the main
 * download flow or the target of a notification deep link. onCreate sets up the views and tries to
 * play a drawable named splash_gif once, which makes the delay the GIF's length plus one second.
 * It then reads link_url and id from the launching intent's extras. When the delay ends,
 * openDeepLink builds a task stack for the link. It falls back to startMainActivity when there is
 * no link or when any step of that path throws.
 */
package io.aida.plato.activities.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import app.config.AppConfig
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.launch.LaunchRouter
import app.ui.base.ThemeHelper
import app.util.ToastUtils

import io.aida.plato.models.DeepLink
import io.aida.plato.models.Notification2
import io.aida.plato.models.Organisation
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import io.sentry.Sentry
import io.sentry.SentryEvent

import java.io.IOException

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class SplashActivity : AppCompatActivity() {
    private lateinit var container: View
    private lateinit var splashGifView: GifImageView
    private var splashGifDrawable: GifDrawable? = null
    private var splashGifResId = 0
    private lateinit var splashImageView: ImageView
    /**
     * Default wait in milliseconds, replaced in onCreate when a GIF loads.
     */
    private var delayMillis = 2000

    private fun startMainActivity() {
        val launchRouter = LaunchRouter.instance
        // Always uses the app's default OrganisationLevel, whatever link started the activity.
        launchRouter.navigate(launchRouter.downloadAction, this, AppConfig.defaultLevel)
    }

    private fun openDeepLink(
        linkUrl: String?,
        activity: SplashActivity,
        notificationId: String
    ) {
        if (linkUrl == null) {
            activity.startMainActivity()
        } else {
            try {
                val deepLink = DeepLink(linkUrl)
                val deepLinkLevel =
                    OrganisationLevel.forOrganisation("", "", deepLink.subtype)
                val organisation: Organisation? = OrganisationRepository(activity, deepLinkLevel).cachedOrganisation
                // If no organisation is cached for that level, the force-unwrap throws and the
                // catch below falls back to the main flow.
                val level = organisation!!.getStorageKey()
                val notification2 = Notification2
                // If createTargetIntent returns null, the force-unwrap also leads to that catch.
                val intent: Intent = notification2.createTargetIntent(activity, deepLink, level, notificationId, true)!!
                notification2.buildTaskStack(activity, level, notificationId, intent).startActivities()
            } catch (e: Exception) {
                Sentry.captureEvent(SentryEvent(e))
                activity.startMainActivity()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash)

        splashGifView = findViewById(R.id.splash_gif)
        splashImageView = findViewById(R.id.splash_image)
        container = findViewById(R.id.container)
        container.setBackgroundColor(ThemeHelper(this).getWhiteColor())

        // getIdentifier returns 0 when no drawable has that name, which keeps the static image and
        // the 2000 ms delay.
        splashGifResId = getResources().getIdentifier("splash_gif", "drawable", getPackageName())
        if (splashGifResId != 0) {
            try {
                splashGifDrawable = GifDrawable(getResources(), splashGifResId)
                splashGifView.setBackground(splashGifDrawable)
                // For a GIF that lasts 3000 ms the splash waits 4000 ms, and a loop count of 1
                // plays it only once.
                delayMillis = splashGifDrawable!!.getDuration() + 1000
                splashImageView.setVisibility(View.INVISIBLE)
                splashGifView.setVisibility(View.VISIBLE)
                splashGifDrawable!!.setLoopCount(1)
                splashGifDrawable!!.start()
            } catch (ex: IOException) {
                // The GifDrawable constructor is what throws, so delayMillis keeps its default and
                // the static image stays shown.
                ToastUtils.showToast(getApplication(), "Error Loading Gif")
            }
        }

        val linkUrl = if (getIntent().getExtras() == null) null else getIntent().getExtras()!!
            .getString("link_url")
        // Missing extras and a missing id both give an empty string, so openDeepLink always gets a
        // non-null notification id.
        val notificationId =
            if (getIntent().getExtras() == null) "" else getIntent().getExtras()!!.getString("id") ?: ""
        // Posted on the main looper, so openDeepLink and the activity starts it triggers run on
        // the UI thread.
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { openDeepLink(linkUrl, this, notificationId) }
             , delayMillis.toLong())
    }
}
