/*
 * Connects Google sign-in to RxSocialLogin and turns the Google account into a Firebase session.
 * The Google client is built lazily on first use, with options taken from the registered
 * GoogleConfig. login clears any default account and starts Google's sign-in screen under
 * RC_SIGN_IN. The result comes back through onActivityResult, which reads the account and builds a
 * Firebase Google credential from its ID token. It then signs in through the signInWithCredential
 * extension and reports the outcome with callbackAsSuccess or callbackAsFail. The sign-in
 * subscription is kept in compositeDisposable.
 */
package app.social

import android.content.Intent
import io.reactivex.functions.Consumer
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.BaseSocialLogin
import com.github.windsekirun.rxsociallogin.RxSocialLogin
import com.github.windsekirun.rxsociallogin.google.GoogleConfig
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import login.firebase.signInWithCredential

class GoogleLoginHandler(activity: FragmentActivity) : BaseSocialLogin(activity) {

    /**
     * A GoogleConfig must be registered with RxSocialLogin for the Google platform, or this cast
     * throws on first access.
     */
    private val config: GoogleConfig by lazy {
        RxSocialLogin.getPlatformConfig(PlatformType.GOOGLE) as GoogleConfig

    }

    /**
     * The ID token is requested with clientTokenId because the Firebase credential is built from
     * it. Email is requested only when the config asks for it.
     */
    private val googleApiClient: GoogleApiClient by lazy {


        var optionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(config.clientTokenId)

        if(config.requireEmail) {
            optionsBuilder = optionsBuilder.requestEmail()
        }

        val options = optionsBuilder
                .build()


        // With auto-manage, the client connects and disconnects along with the activity's
        // lifecycle.
        GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, NoOpConnectionListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build()
    }
    private val auth = FirebaseAuth.getInstance()

    override fun login() {
        // Clearing the default account makes Google show the account chooser again instead of
        // reusing the last account without asking.
        if (googleApiClient.isConnected) {
            googleApiClient.clearDefaultAccountAndReconnect()
        }

        val intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        // If activity is null, no sign-in screen is started. The result comes back through onActivityResult()
        // under RC_SIGN_IN.
        activity?.startActivityForResult(intent, RC_SIGN_IN)

    }

    override fun logout(revokeAccess: Boolean) {
        if (googleApiClient.isConnected) {
            googleApiClient.clearDefaultAccountAndReconnect()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code are ignored by this handler.
        if (requestCode == RC_SIGN_IN) {
            val result = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in does not succeed, including when the
                // user backs out. Any such exception is reported as a failed login.
                val account = result.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account)
            } catch (e: ApiException) {
                callbackAsFail(LoginFailedException("User has cancelled the job.", e))
            }
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        // Only the ID token is used, and no access token is passed.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        val loginDisposable = auth.signInWithCredential(credential, activity, PlatformType.GOOGLE)
                .subscribe(Consumer { callbackAsSuccess(it) }, Consumer { callbackAsFail(LoginFailedException("Failed to get results.", it)) })

        // The subscription is added to the base class's compositeDisposable.
        compositeDisposable.add(loginDisposable)
    }

    /**
     * Connection failures are ignored here. Sign-in problems are reported through
     * onActivityResult.
     */
    private object NoOpConnectionListener : GoogleApiClient.OnConnectionFailedListener {
        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            // no-op
        }
    }

    companion object {
        /**
         * onActivityResult matches this code to tell the sign-in result apart from other activity
         * results.
         */
        const val RC_SIGN_IN = 19629
    }
}
