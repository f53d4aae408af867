package login.firebase

import android.app.Activity
import com.github.windsekirun.rxsociallogin.intenal.model.a_2
import com.github.windsekirun.rxsociallogin.intenal.model.b_2
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import error.LoginFailedException
import io.reactivex.Observable

/**
 * Emits a user model when sign-in succeeds. Failures reach the subscriber through onError.
 */
internal fun FirebaseAuth.signInWithCredential(credential: AuthCredential,
                                              activity: Activity?,
                                              platformType: b_2): Observable<a_2> = Observable.create { e ->
    signInWithCredential(credential)
            .addOnCompleteListener(activity as Activity) { t ->
                if (t.isSuccessful) {
                    // A successful task can still leave currentUser null. That case is reported as
                    // a login failure instead of an emission.
                    val user = currentUser
                    if (user == null) {
                        e.onError(LoginFailedException("Failed to get results."))
                    } else {
                        e.onNext(toUserModel(user, platformType))
                    }
                } else {
                    e.onError(t.exception!!)
                }
            }
}

/**
 * Null name, email and photo URL become empty strings, so the model never holds null text.
 */
fun toUserModel(user: FirebaseUser, platformType: b_2) = a_2().apply {
    r(user.displayName ?: "")
    m(user.email ?: "")
    u(user.photoUrl?.toString() ?: "")
    q(user.uid)
    n(user.isAnonymous)
    v(true)
    t(platformType)
}
