package app.config

import android.app.Activity
import android.content.Context
import android.os.Build
import io.aida.plato.Plato
import io.aida.plato.activities.lannelix.login.LannelixEmailOtpLoginActivity
import io.aida.plato.activities.login.active_directory.OpenLoginActivity
import io.aida.plato.activities.lannelix.navigation.LannelixNavigationActivity
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity
import io.aida.plato.activities.login.external.ExternalPinLoginActivity
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneOtpSignupActivity
import io.aida.plato.activities.login.phone_otp.PhoneOtpLoginActivity
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity
import io.aida.plato.activities.login.social.PublicLoginActivity
import io.aida.plato.activities.navigation.BottomNavigationActivity
import io.aida.plato.activities.ticket_master.TMHomeActivity
import io.aida.plato.activities.ticket_master.TMLoginActivity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Locale

/**
 * App-wide settings. Each value is read from the system property "plato.<name>" when it is set
 * (so runs and tests can point the app at another server), else from the app's string resource
 * "plato_<name>" (res/values/config.xml).
 */
object AppConfig {

    /** The Java callers' AppConfig.instance. */
    @JvmField
    val instance: AppConfig = this

    private fun setting(name: String, resId: Int): String {
        val fromProperty = System.getProperty("plato.$name")
        if (!fromProperty.isNullOrEmpty()) return fromProperty
        val context = Plato.appContext
            ?: throw IllegalStateException("setting plato.$name: no system property and no application context")
        return context.getString(resId)
    }

    @JvmStatic
    val baseUrl: String
        get() = setting("base_url", R.string.plato_base_url).trimEnd('/')

    /** The ActionCable (websocket) endpoint for live chat. */
    @JvmStatic
    val cableUrl: String
        get() = setting("cable_url", R.string.plato_cable_url)

    /** The level the app starts on. */
    @JvmStatic
    val defaultLevel: OrganisationLevel
        get() = OrganisationLevel.forOrganisation(
            setting("platform_id", R.string.plato_platform_id),
            setting("domain_id", R.string.plato_domain_id),
            setting("organisation_id", R.string.plato_organisation_id)
        )

    @JvmStatic
    val isEventHomePlatform: Boolean
        get() = setting("event_home_platform", R.string.plato_event_home_platform).toBoolean()

    /** The object itself under the name the exhibitor detail's people list reads the platform through. */
    @JvmField
    val Companion: AppConfig = this

    /**
     * An organiser (ticketing) build: nothing in the code marks one, so it is this setting. Its login is the
     * organiser's (TMLoginActivity, which stores the author identity the start then takes as signed in) and its home
     * the ticketing home.
     */
    @JvmStatic
    val isTicketingApp: Boolean
        get() = setting("ticketing_app", R.string.plato_ticketing_app).toBoolean()

    @JvmStatic
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    /** Page size of the published-list requests. */
    @JvmStatic
    val maxItemsPerPage: Int
        get() = setting("max_items_per_page", R.string.plato_max_items_per_page).toInt()

    @JvmStatic
    val appKey: String
        get() = setting("app_key", R.string.plato_app_key)

    @JvmStatic
    val termsUrl: String
        get() = setting("terms_url", R.string.plato_terms_url)

    @JvmStatic
    val privacyUrl: String
        get() = setting("privacy_url", R.string.plato_privacy_url)

    @JvmStatic
    val supportEmail: String
        get() = setting("support_email", R.string.plato_support_email)

    @JvmStatic
    val supportPhone: String
        get() = setting("support_phone", R.string.plato_support_phone)

    @JvmStatic
    val supportWebsite: String
        get() = setting("support_website", R.string.plato_support_website)

    /** The level's stored language, else the device's locale. */
    @JvmStatic
    fun getLocale(context: Context, level: OrganisationLevel): Locale {
        val language = PreferenceStore.getLanguage(context, level)
        return if (language.isEmpty()) Locale.getDefault() else Locale(language)
    }

    /** The home screen: the event-home navigation on event-home platforms, else the tab bar. */
    @JvmStatic
    fun homeActivityFor(context: Context, level: OrganisationLevel): Class<out Activity> =
        if (isTicketingApp) TMHomeActivity::class.java
        else if (isEventHomePlatform) LannelixNavigationActivity::class.java else BottomNavigationActivity::class.java

    /**
     * The login screen for the organisation's login type (app_config.login_type, e.g. "EmailOtpLogin"; the snake-case
     * auth mode names are taken too).
     */
    @JvmStatic
    fun loginActivityFor(organisation: Any?, authMode: String?): Class<out Activity> =
        if (isTicketingApp) TMLoginActivity::class.java else when (authMode) {
            "EmailOtpLogin", "email_otp" -> if (isEventHomePlatform) LannelixEmailOtpLoginActivity::class.java
                           else EmailOtpLoginActivity::class.java
            "EmailPinLogin", "email_pin" -> EmailPinLoginActivity::class.java
            "PhoneOtpLogin", "phone_otp" -> PhoneOtpLoginActivity::class.java
            "PhoneOtpSignup", "phone_otp_signup" -> HiveMonkPhoneOtpSignupActivity::class.java
            "PhonePinLogin", "phone_pin" -> PhonePinLoginActivity::class.java
            "ExternalLogin", "external" -> ExternalLoginNoPassActivity::class.java
            "ExternalPinLogin", "external_pin" -> ExternalPinLoginActivity::class.java
            "OpenLogin", "active_directory", "oidc" -> OpenLoginActivity::class.java
            "PublicLogin", "public", "social" -> PublicLoginActivity::class.java
            else -> EmailPasswordStartActivity::class.java
        }
}
