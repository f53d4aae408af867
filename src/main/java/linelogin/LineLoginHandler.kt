package linelogin

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.intenal.model.a_2
import com.github.windsekirun.rxsociallogin.intenal.model.b_2
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginApi
import loginerrors.LoginException
import rxsociallogin.BaseLoginHandler
import rxsociallogin.LoginConfigs

class LineLoginHandler(activity: FragmentActivity) : BaseLoginHandler(activity) {

    private fun handleLoginResult(data: Intent?) {
        val result = LineLoginApi.getLoginResultFromIntent(data)

        when (result.getResponseCode()) {
            LineApiResponseCode.SUCCESS -> {
                val accessToken: String? = result.getLineCredential()?.getAccessToken()?.getAccessToken()

                val lineProfile = result.getLineProfile()
                // A success response without a profile is still reported as a failure.
                if (lineProfile == null) {
                    onError(LoginException("Failed to get results."))
                } else {
                    val socialUser = a_2()
                    socialUser.t(b_2.LINE)
                    socialUser.v(true)
                    // A missing access token is stored as an empty string.
                    socialUser.i(accessToken ?: "")
                    socialUser.q(lineProfile.getUserId())
                    socialUser.r(lineProfile.getDisplayName())
                    // The full picture URL is kept. It is
                    // empty when there is no picture.
                    socialUser.u(lineProfile.getPictureUrl()?.toString() ?: "")

                    onSuccess(socialUser)
                }
            }
            else -> {
                // Every code other than SUCCESS, cancel included, ends here with the SDK's error
                // message as the cause.
                onError(LoginException("Failed to get results.", Exception(result.getErrorData().getMessage())))
            }
        }
    }

    override fun startLogin() {
        val config = LoginConfigs.getConfig(b_2.LINE) as LineConfig

        val context = activity as Context
        val intent = LineLoginApi.getLoginIntent(context, config.a() ?: "")
        activity!!.startActivityForResult(intent, REQUEST_LOGIN_LINE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_LOGIN_LINE) {
            handleLoginResult(data)
        }
    }

    companion object Defaults {
        /**
         * Must differ from other request codes started from the same activity, or their results
         * would be handled here.
         */
        const val REQUEST_LOGIN_LINE = 8073
    }
}
