/*
 * Performs Yahoo sign-in on top of BaseSocialLogin. login builds the authorization URL with a
 * random nonce, the token-request parameters and a Basic credential, then starts
 * LoginOAuthActivity under request code 103. onActivityResult takes the token response from the
 * result intent and hands it to handleTokenResponse. That method needs both the id token and the
 * user guid, reads the user's name from the token's claims, and reports success or failure through
 * the base class callbacks.
 */
package yahoologin

import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.BaseSocialLogin
import com.github.windsekirun.rxsociallogin.RxSocialLogin
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import com.github.windsekirun.rxsociallogin.intenal.oauth.LoginOAuthActivity
import com.github.windsekirun.rxsociallogin.intenal.utils.randomString
import com.github.windsekirun.rxsociallogin.yahoo.YahooConfig
import pyxis.uzuki.live.richutilskt.utils.createJSONObject
import pyxis.uzuki.live.richutilskt.utils.getJSONString

class YahooLoginHandler(activity: FragmentActivity) : BaseSocialLogin(activity) {
    /**
     * Resolved on first use in login; the cast throws if the registered YAHOO config is not a
     * YahooConfig.
     */
    private val config: YahooConfig by lazy { RxSocialLogin.getPlatformConfig(PlatformType.YAHOO) as YahooConfig }

    /**
     * Success needs both id_token and xoauth_yahoo_guid to be non-empty. The result's id is the
     * guid, and its name is the "name" claim from the token.
     */
    private fun handleTokenResponse(response: String) {
        val rootObject = response.createJSONObject()
        // Text that does not parse as JSON yields null here, so both values become "" and the
        // login fails.
        val tokenRaw = if (rootObject != null)
            rootObject.getJSONString("id_token")
        else
            ""
        val userId = if (rootObject != null)
            rootObject.getJSONString("xoauth_yahoo_guid")
        else
            ""

        if (userId.isNotEmpty() && tokenRaw.isNotEmpty()) {
            // The id_token is a JWT; its second part carries the user claims.
            val token = String(
                Base64.decode(tokenRaw.split(".")[1], Base64.URL_SAFE),
                Charsets.UTF_8
            )
            // A claims part that is not valid JSON is reported with the same failure message as
            // missing fields.
            val tokenObject = token.createJSONObject()
            if (tokenObject == null) {
                callbackAsFail(LoginFailedException("Failed to get results."))
                return
            }

            val userInfo = tokenObject.getJSONString("name")
            val loginResult = LoginResultItem().apply {
                id = userId
                name = userInfo
                result = true
                platform = PlatformType.YAHOO
            }

            callbackAsSuccess(loginResult)
        } else {
            callbackAsFail(LoginFailedException("Failed to get results."))
        }
    }

    override fun login() {
        // A fresh 21-character random nonce is added to the authorization URL on each login.
        val nonce = randomString(21)
        val authUrl = "https://api.login.yahoo.com/oauth2/request_auth?client_id=" +
                config.clientId + "&redirect_uri=" + config.redirectUri +
                "&response_type=code&scope=openid%20sdps-r&nonce=" + nonce
        val url = config.activityTitle
        // Parameters for exchanging the authorization code: grant type, the configured redirect
        // URI, client id and client secret, collected from pairs into a HashMap.
        val tokenParameter = hashMapOf(
            *listOf(
                "grant_type" to "authorization_code",
                "redirect_uri" to config.redirectUri,
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret
            ).toTypedArray()
        )
        // Basic credential: UTF-8 bytes of "clientId:clientSecret", Base64-encoded without
        // wrapping; for id "a" and secret "b", "a:b" encodes to "YTpi".
        val credential = String(
            Base64.encode((config.clientId + ":" + config.clientSecret).toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
            Charsets.UTF_8
        ).replace("\n", "")
        // Request code 103 must match the value checked in onActivityResult.
        LoginOAuthActivity.startOAuthActivity(
            getActivity(),
            103,
            PlatformType.YAHOO,
            authUrl,
            url,
            "https://api.login.yahoo.com/oauth2/get_token",
            tokenParameter,
            credential
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes fall through untouched, so only this handler's own flow
        // is answered.
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            val response = data!!.getStringExtra("5007b400-fe6c-4e65-834b-42ec5b91cd6e")
            // A missing response extra is replaced with "{}" before parsing.
            this@YahooLoginHandler.handleTokenResponse(response ?: "{}")
        } else if (requestCode == 103 && resultCode != Activity.RESULT_OK) {
            // Every non-OK result for request 103 is reported as a user cancellation.
            callbackAsFail(LoginFailedException("User has cancelled the job."))
        }
    }
}
