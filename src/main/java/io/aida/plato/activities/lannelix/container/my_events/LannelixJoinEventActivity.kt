/*
 * Lets a user type an event code, looks up the matching organisation, stores it and opens that
 * event's home screen. initViews sets the layout and creates the repository and feature objects,
 * bindViews wires the close and join buttons, and applyTheme colours the views and sets their
 * localised texts. While a lookup is pending, the join button is dimmed and disabled. Only the
 * failure paths restore it, because every success path ends by finishing this activity. If a user
 * is signed in under the default level, their record is fetched under the joined event's storage
 * key first. Both a found user and a 404 open the event, and any other failure shows a generic
 * error.
 */
package io.aida.plato.activities.lannelix.container.my_events
import resources.ViewIds

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.OrganisationFeature
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.feature.UserService
import app.ui.base.BaseThemedActivity
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import app.util.UiUtils

import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity
import io.aida.plato.models.Network
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import java.util.Locale

class LannelixJoinEventActivity : BaseThemedActivity() {

    /**
     * Built in initViews from the current level's organisationId; onSuccess uses it to store the
     * fetched network. Being lateinit, any use before initViews throws
     * UninitializedPropertyAccessException.
     */
    lateinit var subOrganisationsService: OrganisationFeature

    private lateinit var organisationsService: OrganisationRepository

    /**
     * Must run before bindViews and any join tap, since both services below are lateinit and are
     * read there.
     */
    override fun initViews() {
        title = "Join Event"
        setContentView(R.layout.lannelix_join_event)
        UserService(this, level)
        organisationsService = OrganisationRepository(this, level)
        subOrganisationsService = OrganisationFeature(this, level.organisationId, level)

    }

    override fun bindViews() {
        findViewById<ImageView>(ViewIds.close).setOnClickListener { finish() }
        findViewById<Button>(ViewIds.join).setOnClickListener { v -> submitEventCode() }
    }

    private fun submitEventCode() {
        // The text is not trimmed or checked, so an empty or space-padded code is sent as typed.
        val eventCode = findViewById<EditText>(ViewIds.event_code).text.toString()
        // Dimming and disabling the button blocks repeat submissions while the request is in
        // flight.
        findViewById<Button>(ViewIds.join).alpha = 0.5f
        findViewById<Button>(ViewIds.join).isEnabled = false

        // Locale.ROOT keeps the upper-casing the same on every device, so "abc1" always becomes
        // "ABC1" and a Turkish locale cannot change how "i" maps.
        val levelId = eventCode.uppercase(Locale.ROOT)

        organisationsService.fetchSubOrganisation(levelId, object : ResultCallback<Network>() {
            override fun onError(errors: List<String>?) {
                findViewById<Button>(ViewIds.join).alpha = 1.0f
                findViewById<Button>(ViewIds.join).isEnabled = true
                ToastUtils.showToast(
                    this@LannelixJoinEventActivity,
                    localiser.getString("join_event.message.error")
                )
            }

            override fun onSuccess(data: Network) {
                // The fetched network is handed to subOrganisationsService, then cached by a
                // repository scoped to the network's own storage key rather than the current
                // level.
                subOrganisationsService.storeItemWithFlag(data, false)
                OrganisationRepository(this@LannelixJoinEventActivity, data.storageKey).cacheOrganisation(data)
                val config = AppConfig
                val defaultLevel = config.defaultLevel
                // The signed-in user is read from the app's default level, not from the level this
                // screen was opened with.
                val currentUserContactSync = UserService(this@LannelixJoinEventActivity, defaultLevel)
                val currentUser = currentUserContactSync.currentUser()
                if(currentUser == null) {
                    openEvent(data)
                }else{
                    // Make sure the signed-in user exists in the joined event before opening it
                    val contactSync1 = UserService(this@LannelixJoinEventActivity, data.storageKey)
                    contactSync1.fetchBaseUser(config.defaultLevel, currentUser, object : ItemCallback<User2>() {
                        override fun onFailure(httpCode: Int, errors: List<String>?) {
                            // A 404 from the event's scope is still treated as a reason to open
                            // the event.
                            if(httpCode == 404) {
                                openEvent(data)
                            }else{
                                findViewById<Button>(ViewIds.join).alpha = 1.0f
                                findViewById<Button>(ViewIds.join).isEnabled = true
                                // Other HTTP failures re-enable the button and show the global
                                // error text, not the join-specific one.
                                ToastUtils.showToast(this@LannelixJoinEventActivity, localiser.getString("global.message.error"))
                            }
                        }

                        override fun onSuccess(httpCode: Int, user: User2) {
                            openEvent(data)
                        }

                    })
                }
            }
        })
    }

    /**
     * Passes the joined network's storage key as the level and asks the next screen to hide its
     * toolbar and status bar. finish() drops this join screen so Back does not return to it.
     */
    private fun openEvent(result: Network) {
        val intent = Intent(this, EventHomeModalActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(result.storageKey)
            .putBoolean("hide_toolbar", true)
            .putBoolean("hide_status_bar", true)
            .applyExtras()
        startActivity(intent)
        finish()
    }

    /**
     * The annotation covers the API 21 window calls, which only run behind the sdkVersion check
     * below.
     */
    @TargetApi(21)
    override fun applyTheme() {

        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // Clearing translucent status while drawing system bar backgrounds is needed for
            // statusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        val container = findViewById<RelativeLayout>(ViewIds.lannelix_join_event_main)
        themer.styleCardWithText(container, emptyList(), emptyList())
        themer.styleCardItems(listOf(findViewById<EditText>(ViewIds.event_code)))
        themer.styleOutlinedButtons(listOf(findViewById<Button>(ViewIds.join)))

        val item_title = listOf(findViewById<TextView>(ViewIds.join_event_label), findViewById<TextView>(ViewIds.event_code_label))
        themer.styleCardWithAccentText(findViewById<CardView>(ViewIds.container), item_title, ArrayList())

        // The cast assumes the close button's background is a GradientDrawable; any other drawable
        // throws ClassCastException. The button is then tinted white at 50% alpha.
        val nonFeaturedDrawable = findViewById<ImageView>(ViewIds.close).background as GradientDrawable
        val nonFeaturedBackground = UiUtils.withAlpha(themer.whiteColor, 0.5f)
        nonFeaturedDrawable.setColor(nonFeaturedBackground)

        findViewById<Button>(ViewIds.join).text = localiser.getString("join_event.labels.join")
        findViewById<EditText>(ViewIds.event_code).hint = localiser.getString("join_event.labels.code")
        findViewById<TextView>(ViewIds.join_event_label).text = localiser.getString("events.labels.join_event")
        findViewById<TextView>(ViewIds.event_code_label).text = localiser.getString("join_event.message.enter_code")

    }
}
