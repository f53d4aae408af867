package app.firebasektx;

import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;

import app.firebaseapp.BackendApp;

/** Firebase.app(name) (firebase-common-ktx) under the name the pictionary's game screen calls it by. */
public final class FirebaseAppFactory {
    private FirebaseAppFactory() {
    }

    public static BackendApp getApp(Firebase firebase, String name) {
        return new BackendApp(FirebaseKt.app(firebase, name));
    }
}
