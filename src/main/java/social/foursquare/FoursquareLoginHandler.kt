/*
 * Signs a user in through the Foursquare app's native OAuth flow and reports the outcome through
 * BaseSocialLogin's success and failure callbacks. login starts the connect activity with request
 * code 1001. onActivityResult exchanges the returned code for a token through a second activity
 * under request code 1004. fetchUser then calls the users/self endpoint off the main thread, and
 * parseUserResponse maps the user JSON into a LoginResultItem. A failure callback with a
 * LoginFailedException ends the flow if the app is absent, the code or token is empty, the request
 * fails, or the response body or user object is missing.
 */
package social.foursquare

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.httpGet
import com.foursquare.android.nativeoauth.FoursquareOAuth
import com.github.kittinunf.fuel.rx.rx_string
import com.github.windsekirun.rxsociallogin.BaseSocialLogin
import com.github.windsekirun.rxsociallogin.RxSocialLogin
import com.github.windsekirun.rxsociallogin.foursquare.FoursquareConfig
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pyxis.uzuki.live.richutilskt.utils.asDateString
import pyxis.uzuki.live.richutilskt.utils.createJSONObject
import pyxis.uzuki.live.richutilskt.utils.getJSONInt
import pyxis.uzuki.live.richutilskt.utils.getJSONString

class FoursquareLoginHandler(activity: FragmentActivity) : BaseSocialLogin(activity) {
    /**
     * The lookup happens on first use, so the platform config only has to be registered before
     * login runs. The cast throws if a different config type is registered.
     */
    private val config: FoursquareConfig by lazy { RxSocialLogin.getPlatformConfig(PlatformType.FOURSQUARE) as FoursquareConfig }

    /**
     * Needs response.user. The name joins first and last name with one space, so "X" and "Y" give
     * "X Y".
     */
    private fun parseUserResponse(response: String?, accessToken: String?) {
        val jo = response?.createJSONObject()

        if (jo == null) {
            callbackAsFail(LoginFailedException("Failed to get results."))
            return
        }

        val jResponse = jo.getJSONObject("response")?.getJSONObject("user")

        if (jResponse == null) {
            callbackAsFail(LoginFailedException("Failed to get results."))
            return
        }

        val jPhoto = jResponse.getJSONObject("photo")
        val jContact = jResponse.getJSONObject("contact")

        // Strips every slash from the suffix before appending it, so prefix "p/" and suffix
        // "/s.jpg" give "p/s.jpg".
        val photoUrl = jPhoto.getJSONString("prefix") + jPhoto.getJSONString("suffix").replace("/", "")
        val email = jContact.getJSONString("email")
        val name = "${jResponse.getJSONString("firstName")} ${jResponse.getJSONString("lastName")}"

        val socialUser = LoginResultItem()
        socialUser.setId(jResponse.getJSONString("id"))
        socialUser.setName(name)
        socialUser.setFirstName(jResponse.getJSONString("firstName"))
        socialUser.setGender(jResponse.getJSONString("gender"))
        // Reads birthday as seconds and scales it to milliseconds for the yyyy-MM-dd formatter.
        // The conversion to Long comes first because values above 2,147,483 would overflow Int
        // once multiplied by 1000.
        socialUser.setBirthday((jResponse.getJSONInt("birthday").toLong() * 1000).asDateString("yyyy-MM-dd"))
        socialUser.setProfilePicture(photoUrl)
        socialUser.setEmail(email)
        socialUser.setAccessToken(accessToken)
        socialUser.platform = PlatformType.FOURSQUARE
        socialUser.result = true
        callbackAsSuccess(socialUser)
    }

    override fun login() {
        val intent = FoursquareOAuth.getConnectIntent(activity, config.clientId)
        // Fails instead of starting the intent when no activity on the device can handle it.
        if (intent.resolveActivity(activity!!.packageManager) != null) {
            activity!!.startActivityForResult(intent, 1001)
        } else {
            callbackAsFail(LoginFailedException("The device doesn't have Foursquare applicaiton"))
        }
    }

    /**
     * Ignores any other request code. A null or empty code or token is reported as cancellation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {
        if (requestCode == 1001) {
            val codeResponse = FoursquareOAuth.getAuthCodeFromResult(resultCode, data)
            if (codeResponse.code == null || codeResponse.code.isEmpty()) {
                callbackAsFail(LoginFailedException("User has cancelled the job."))
                return
            }

            // The exchange needs the client secret from config, and its result returns here under
            // 1004.
            val newIntent = FoursquareOAuth.getTokenExchangeIntent(activity, config.clientId, config.clientSecret, codeResponse.code)
            activity!!.startActivityForResult(newIntent, 1004)
        } else if (requestCode == 1004) {
            val tokenResponse = FoursquareOAuth.getTokenFromResult(resultCode, data)
            if (tokenResponse.accessToken == null || tokenResponse.accessToken.isEmpty()) {
                callbackAsFail(LoginFailedException("User has cancelled the job."))
                return
            }

            fetchUser(tokenResponse.accessToken)
        }
    }

    private fun fetchUser(accessToken: String) {
        // The v parameter is the device's current date formatted as yyyyMMdd.
        val dateTime = System.currentTimeMillis().asDateString("yyyyMMdd")
        val url = "https://api.foursquare.com/v2/users/self?oauth_token=$accessToken&v=$dateTime"
        // The request runs on the io scheduler and the result is delivered on the main thread. The
        // disposable goes into compositeDisposable so it can be cleared together with the handler.
        val disposable = url.httpGet()
            .header("Content-Type" to "application/json")
            .rx_string()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, throwable ->
                if (throwable == null && result.component1() != null) {
                    // Only a non-null body with no error reaches parsing. Otherwise the failure
                    // carries the throwable, which may be null.
                    parseUserResponse(result.component1(), accessToken)
                } else {
                    callbackAsFail(LoginFailedException("Failed to get results.", throwable))
                }
            }

        compositeDisposable.add(disposable)
    }

    companion object
}
