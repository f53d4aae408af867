package app.config

import android.app.Activity
import android.content.Context
import android.os.Build
import io.aida.plato.Plato
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Locale

/**
 * App-wide settings. Each value is read from the system property "plato.<name>" when it is set
 * (so runs and tests can point the app at another server), else from the app's string resource
 * "plato_<name>" (res/values/p01.xml).
 */
object AppConfig {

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
        activityClass(
            if (isEventHomePlatform) "io.aida.plato.activities.lannelix.navigation.LannelixNavigationActivity"
            else "io.aida.plato.activities.navigation.BottomNavigationActivity"
        )

    /** The login screen for the organisation's auth mode (app_config.auth_mode). */
    @JvmStatic
    fun loginActivityFor(organisation: Any?, authMode: String?): Class<out Activity> = activityClass(
        when (authMode) {
            "email_otp" -> if (isEventHomePlatform) "io.aida.plato.activities.lannelix.login.LannelixEmailOtpLoginActivity"
                           else "io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity"
            "email_pin" -> "io.aida.plato.activities.login.email_pin.EmailPinLoginActivity"
            "phone_otp" -> "io.aida.plato.activities.login.phone_otp.PhoneOtpLoginActivity"
            "phone_pin" -> "io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity"
            "external" -> "io.aida.plato.activities.login.external.ExternalLoginNoPassActivity"
            "external_pin" -> "io.aida.plato.activities.login.external.ExternalPinLoginActivity"
            "active_directory", "oidc" -> "io.aida.plato.activities.login.active_directory.OpenLoginActivity"
            "public", "social" -> "io.aida.plato.activities.login.social.PublicLoginActivity"
            else -> "io.aida.plato.activities.login.email_password.EmailPasswordStartActivity"
        }
    )

    // The screens live in later parts of the build, so they are looked up by name.
    @Suppress("UNCHECKED_CAST")
    private fun activityClass(name: String): Class<out Activity> = Class.forName(name) as Class<out Activity>
}
