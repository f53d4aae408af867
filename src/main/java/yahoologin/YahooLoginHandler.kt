package yahoologin

import android.app.Activity
import android.content.Intent
import android.util.Base64
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.intenal.model.a_2
import com.github.windsekirun.rxsociallogin.intenal.model.b_2
import com.github.windsekirun.rxsociallogin.intenal.oauth.LoginOAuthActivity
import d4.OAuthConfigs
import d4.OAuthLoginBase
import i4.AuthException
import login.firebase.NonceGenerator
import mp.JsonParser

class YahooLoginHandler(activity: FragmentActivity) : OAuthLoginBase(activity) {
    private val config: YahooConfig by lazy { OAuthConfigs.getConfig(b_2.YAHOO) as YahooConfig }

    private fun handleTokenResponse(response: String) {
        val rootObject = JsonParser.parseObject(response)
        val tokenRaw = if (rootObject != null)
            JsonParser.getString(rootObject, "id_token") ?: ""
        else
            ""
        val userId = if (rootObject != null)
            JsonParser.getString(rootObject, "xoauth_yahoo_guid") ?: ""
        else
            ""

        if (userId.isNotEmpty() && tokenRaw.isNotEmpty()) {
            // The id_token is a JWT; its second part carries the user claims.
            val token = String(
                Base64.decode(tokenRaw.split(".")[1], Base64.URL_SAFE),
                Charsets.UTF_8
            )
            val tokenObject = JsonParser.parseObject(token)
            if (tokenObject == null) {
                onLoginFailed(AuthException("Failed to get results."))
                return
            }

            val userInfo = JsonParser.getString(tokenObject, "name")
            val loginResult = a_2().apply {
                q(userId)
                r(userInfo)
                v(true)
                t(b_2.YAHOO)
            }

            onLoginSucceeded(loginResult)
        } else {
            onLoginFailed(AuthException("Failed to get results."))
        }
    }

    override fun startLogin() {
        val nonce = NonceGenerator.generate(21)
        val authUrl = "https://api.login.yahoo.com/oauth2/request_auth?client_id=" +
                config.b() + "&redirect_uri=" + config.d() +
                "&response_type=code&scope=openid%20sdps-r&nonce=" + nonce
        val url = config.a()
        val tokenParameter = hashMapOf(
            *listOf(
                "grant_type" to "authorization_code",
                "redirect_uri" to config.d(),
                "client_id" to config.b(),
                "client_secret" to config.c()
            ).toTypedArray()
        )
        val credential = String(
            Base64.encode((config.b() + ":" + config.c()).toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
            Charsets.UTF_8
        ).replace("\n", "")
        LoginOAuthActivity.k.a(
            getActivity(),
            103,
            b_2.YAHOO,
            authUrl,
            url,
            "https://api.login.yahoo.com/oauth2/get_token",
            tokenParameter,
            credential
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            val response = data!!.getStringExtra("5007b400-fe6c-4e65-834b-42ec5b91cd6e")
            this@YahooLoginHandler.handleTokenResponse(response ?: "{}")
        } else if (requestCode == 103 && resultCode != Activity.RESULT_OK) {
            onLoginFailed(AuthException("User has cancelled the job."))
        }
    }
}
