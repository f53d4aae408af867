/*
 * Runs an OpenID Connect authorization-code login through AppAuth. onCreate builds the
 * AuthorizationService, preferring Chrome when it is installed. The login button calls
 * startAuthFlow, which builds the request from the organisation settings and opens a custom tab
 * under request code 1015. onActivityResult turns the returned code into a token request, and
 * handleTokenResponse passes the tokens to UserService.loginWithOidc, leaving for home on success.
 * loginLayout is the progress overlay: it is shown while login runs and hidden on every failure
 * path.
 */
package io.aida.plato.activities.login.active_directory

import android.annotation.TargetApi
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.base.SplashActivity
import app.base.SupportDialog
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import app.util.SafeRunner
import app.util.ToastUtils
import io.aida.plato.models.User2
import io.aida.plato.organisation.R
import kotlinx.android.synthetic.main.oauth_login.*
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse
import net.openid.appauth.browser.BrowserDescriptor
import net.openid.appauth.connectivity.DefaultConnectionBuilder
import java.util.Date

class OpenLoginActivity : SplashActivity() {
    /**
     * Created in initViews, while authService is created in onCreate; both are used only after the
     * screen is set up.
     */
    private lateinit var userService: UserService
    private lateinit var authService: AuthorizationService

    override fun bindViews() {
        buttonSkip.setOnClickListener { onSkipClicked(this, it) }
        buttonOAuthLogin.setOnClickListener { onLoginClicked(this, it) }
        btnLoginTab.setOnClickListener { onLoginTabClicked(this, it) }
    }

    override fun initViews() {
        setContentView(R.layout.oauth_login)
        userService = UserService(this, level)
        // The skip button is shown only when the organisation settings allow skipping login.
        buttonSkip.visibility = if (organisation.settings.isSkipLoginEnabled) View.VISIBLE else View.GONE
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {
        // The status bar colour can only be set on Lollipop and later, so older versions keep only
        // the text and button styling.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }
        buttonSkip.typeface = regularTypeface
        buttonSkip.text = localiser["login.labels.skip"]
        buttonOAuthLogin.text = localiser["login.labels.login"]
        txtLoggingIn.text = localiser["login.labels.logging_in"]

        themer.styleSecondaryButtons(listOf(buttonOAuthLogin))
        themer.styleCardWithAccentText(login_container, listOf(buttonSkip), arrayListOf())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = AppAuthConfiguration.Builder()
                .setConnectionBuilder(DefaultConnectionBuilder.INSTANCE)

        SafeRunner.runSafely { addChromeTab(builder) }

        // The builder is built after the Chrome check, so the browser matcher, if set, applies to
        // every authorization intent.
        authService = AuthorizationService(this, builder.build())
    }

    override fun onDestroy() {
        // The service created in onCreate is disposed here to release its browser resources.
        authService.dispose()
        super.onDestroy()
    }

    // Prefer Chrome for the authorization tab when it is installed
    private fun addChromeTab(builder: AppAuthConfiguration.Builder) {
        if (isPackageInstalled("com.android.chrome")) {
            val chromePackageName = "com.android.chrome"
            builder.setBrowserMatcher { isChromeBrowser(chromePackageName, it) }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an uninstalled package, and that is turned
     * into false.
     */
    private fun isPackageInstalled(pkg: String): Boolean {
        return try {
            packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Only the package name is compared, so any Chrome descriptor, custom tab or not, matches.
     */
    private fun isChromeBrowser(chromePackageName: String, browserDescriptor: BrowserDescriptor) = (browserDescriptor.packageName == chromePackageName)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1015 is the request code used by startAuthFlow. The result intent is assumed non-null.
        if (requestCode == 1015) {
            val response = AuthorizationResponse.fromIntent(data!!)
            val ex = AuthorizationException.fromIntent(data)

            // Proceeds only with a response and no exception; either failure hides the overlay and
            // shows the localised error.
            if (ex == null && response != null) {
                // The lambda's response and ex shadow the outer values and carry the token
                // exchange result.
                authService.performTokenRequest(response.createTokenExchangeRequest()) { response, ex ->
                    handleTokenResponse(this, response, ex)
                }
            } else {
                loginLayout.visibility = View.GONE
                showLoginError()
            }
        }
    }

    private fun handleTokenResponse(activity: OpenLoginActivity, response: TokenResponse?, ex: AuthorizationException?) {
        if (response != null) {
            // All four token fields are force-unwrapped, so a token response without a refresh
            // token or expiry throws. The expiry, in epoch milliseconds, becomes a Date.
            userService.loginWithOidc(response.idToken!!, response.accessToken!!, response.refreshToken!!,
                    Date(response.accessTokenExpirationTime!!.toLong()), object : ItemCallback<User2>() {
                override fun onSuccess(code: Int, data: User2) {
                    activity.exitToHome()
                }

                override fun onFailure(code: Int, errors: List<String>?) {
                    loginLayout.visibility = View.GONE
                    // This message is hard-coded rather than taken from the localiser.
                    ToastUtils.showToast(activity, "Unable to login. Please contact administrator if problem persists")
                }
            })
        } else {
            loginLayout.visibility = View.GONE
            activity.showLoginError()
        }
    }

    private fun onSkipClicked(activity: OpenLoginActivity, view: View) {
        // Shows the overlay with the "skipping" text, then leaves for home without any
        // authorization.
        txtLoggingIn.text = activity.localiser["login.labels.skipping_login"]
        activity.loginLayout.visibility = View.VISIBLE
        activity.exitToHome()
    }

    private fun onLoginClicked(activity: OpenLoginActivity, view: View) {
        activity.startAuthFlow()
    }

    private fun onLoginTabClicked(activity: OpenLoginActivity, view: View) {
        SupportDialog.INSTANCE.showHelpDialog(activity, activity.level)
    }

    private fun showLoginError() {
        loginLayout.visibility = View.GONE
        ToastUtils.showToast(this, localiser["login.message.error"])
    }

    private fun startAuthFlow() {
        val oauthConfig = organisation.settings.findOidcOauthConfig()

        // An incomplete configuration stops here, before the overlay is shown.
        if (!oauthConfig.isComplete) {
            ToastUtils.showToast(this, "Invalid Login Configuration")
            return
        }

        loginLayout.visibility = View.VISIBLE

        val serviceConfig = AuthorizationServiceConfiguration(
                Uri.parse(oauthConfig.authorizationEndpoint),
                Uri.parse(oauthConfig.tokenEndpoint)
        )

        val authRequest = AuthorizationRequest.Builder(
                serviceConfig,
                oauthConfig.clientId,
                ResponseTypeValues.CODE,
                Uri.parse(oauthConfig.redirectUrl)).setScope(oauthConfig.claims.replace(",", " ")).build()

        val customTabsIntent = authService.createCustomTabsIntentBuilder()
                .setToolbarColor(themer.primaryColor)
                .build()

        // The result comes back to onActivityResult under 1015.
        startActivityForResult(authService.getAuthorizationRequestIntent(authRequest, customTabsIntent), 1015)
    }

    companion object
}
