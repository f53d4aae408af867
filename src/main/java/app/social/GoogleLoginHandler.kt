package app.social

import android.content.Intent
import io.reactivex.functions.Consumer
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.google.GoogleConfig
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth

class GoogleLoginHandler(activity: FragmentActivity) : d4.b_2(activity) {

    /**
     * Lazy, so the config is looked up on first use instead of when the handler is built.
     */
    private val config: GoogleConfig by lazy {
        d4.h_2.c(com.github.windsekirun.rxsociallogin.intenal.model.b_2.GOOGLE) as GoogleConfig

    }

    private val googleApiClient: GoogleApiClient by lazy {


        var optionsBuilder = GoogleSignInOptions.Builder(GoogleSignInOptions.s)
                .d(config.a())

        if(config.b()) {
            optionsBuilder = optionsBuilder.b()
        }

        val options = optionsBuilder
                .a()


        GoogleApiClient.Builder(activity)
                .h(activity, NoOpConnectionListener)
                .b(v6.a_2.e, options)
                .e()
    }
    private val auth = FirebaseAuth.getInstance()

    override fun f() {
        if (googleApiClient.o()) {
            googleApiClient.c()
        }

        val intent = v6.a_2.f.a(googleApiClient)
        // If c() returns null, no sign-in screen is started. The result comes back through h()
        // under RC_SIGN_IN.
        c()?.startActivityForResult(intent, RC_SIGN_IN)

    }

    override fun g(revokeAccess: Boolean) {
        if (googleApiClient.o()) {
            googleApiClient.c()
        }
    }

    override fun h(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, so results meant for other handlers pass
        // through untouched.
        if (requestCode == RC_SIGN_IN) {
            val result = GoogleSignIn.b(data)
            try {
                val account = result.o(com.google.android.gms.common.api.b_2::class.java)
                firebaseAuthWithGoogle(account)
            } catch (e: com.google.android.gms.common.api.b_2) {
                a(i4.a_2("User has cancelled the job.", e))
            }
        }
    }

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        val credential = com.google.firebase.auth.g_2.a(account.q(), null)
        val loginDisposable = l4.a_2.b(auth, credential, c(), com.github.windsekirun.rxsociallogin.intenal.model.b_2.GOOGLE)
                .subscribe(Consumer { b(it) }, Consumer { a(i4.a_2("Failed to get results.", it)) })

        d().c(loginDisposable)
    }

    /**
     * Connection failures are dropped without notice.
     */
    private object NoOpConnectionListener : GoogleApiClient.OnConnectionFailedListener {
        override fun c(connectionResult: b7.a_2) {
            // no-op
        }
    }

    companion object {
        /**
         * Must differ from any other request code the hosting activity passes to
         * startActivityForResult.
         */
        const val RC_SIGN_IN = 19629
    }
}
