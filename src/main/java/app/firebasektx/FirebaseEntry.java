package app.firebasektx;

import com.google.firebase.ktx.Firebase;

/** Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase) under the name the pictionary's game screen uses. */
public final class FirebaseEntry {
    public static final Firebase INSTANCE = Firebase.INSTANCE;

    private FirebaseEntry() {
    }
}
