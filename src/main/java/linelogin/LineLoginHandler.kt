/*
 * Adapts LINE login to RxSocialLogin. login launches the LINE login screen with the configured
 * channel id under a fixed request code. onActivityResult hands matching results to
 * handleLoginResult, which turns them into a LoginResultItem or a failure callback. The hosting
 * activity has to forward its activity results for the flow to finish.
 */
package linelogin

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.BaseSocialLogin
import com.github.windsekirun.rxsociallogin.RxSocialLogin
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import com.github.windsekirun.rxsociallogin.line.LineConfig
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi

class LineLoginHandler(activity: FragmentActivity) : BaseSocialLogin(activity) {

    private fun handleLoginResult(data: Intent?) {
        val result = LineLoginApi.getLoginResultFromIntent(data)

        // Every code other than SUCCESS, such as a cancel or a server error, goes to the failure
        // branch with the error message as cause.
        when (result.getResponseCode()) {
            LineApiResponseCode.SUCCESS -> {
                // A missing credential or token does not fail the login; it becomes an empty
                // string below.
                val accessToken: String? = result.getLineCredential()?.getAccessToken()?.getAccessToken()

                val lineProfile = result.getLineProfile()
                // Even a successful response is a failure without a profile, since the user id
                // comes from it.
                if (lineProfile == null) {
                    callbackAsFail(LoginFailedException("Failed to get results."))
                } else {
                    val socialUser = LoginResultItem()
                    socialUser.platform = PlatformType.LINE
                    socialUser.result = true
                    socialUser.accessToken = accessToken ?: ""
                    socialUser.id = lineProfile.getUserId()
                    socialUser.name = lineProfile.getDisplayName()
                    // The full picture URL is kept. It is
                    // empty when there is no picture.
                    socialUser.profilePicture = lineProfile.getPictureUrl()?.toString() ?: ""

                    callbackAsSuccess(socialUser)
                }
            }
            else -> {
                callbackAsFail(LoginFailedException("Failed to get results.", Exception(result.getErrorData().getMessage())))
            }
        }
    }

    override fun login() {
        // Assumes a LINE config was registered; any other or missing config makes the cast throw.
        val config = RxSocialLogin.getPlatformConfig(PlatformType.LINE) as LineConfig

        val context = activity as Context
        val intent = LineLoginApi.getLoginIntent(context, config.channelId ?: "")
        activity!!.startActivityForResult(intent, REQUEST_LOGIN_LINE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, leaving them to other handlers.
        if (requestCode == REQUEST_LOGIN_LINE) {
            handleLoginResult(data)
        }
    }

    companion object Defaults {
        /**
         * Ties the launch in login to the check in onActivityResult.
         */
        const val REQUEST_LOGIN_LINE = 8073
    }
}
