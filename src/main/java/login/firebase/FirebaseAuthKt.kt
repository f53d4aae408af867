/*
 * Wraps Firebase credential sign-in in an RxJava Observable and turns the signed-in Firebase user
 * into the login library's result item.
 */
package login.firebase

import android.app.Activity
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import io.reactivex.Observable

internal fun FirebaseAuth.signInWithCredential(credential: AuthCredential,
                                              activity: Activity?,
                                              platformType: PlatformType): Observable<LoginResultItem> = Observable.create { e ->
    signInWithCredential(credential)
            .addOnCompleteListener(activity as Activity) { t ->
                if (t.isSuccessful) {
                    val user = currentUser
                    // A successful task without a current user is still reported as a failed
                    // login.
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
 * Missing display name, email or photo URL become empty strings instead of null; result is always
 * set to true.
 */
fun toUserModel(user: FirebaseUser, platformType: PlatformType) = LoginResultItem().apply {
    name = user.displayName ?: ""
    email = user.email ?: ""
    profilePicture = user.photoUrl?.toString() ?: ""
    id = user.uid
    emailVerified = user.isAnonymous
    result = true
    platform = platformType
}
