// Firebase KTX's app(name) (com.google.firebase.ktx.FirebaseKt, served in firebase-common) under the package and name
// the minified build gave it; hands on to the served member.
package la;

import com.google.firebase.FirebaseApp;
import com.google.firebase.ktx.Firebase;
import com.google.firebase.ktx.FirebaseKt;

public final class b_2 {
    private b_2() {
    }

    /** The Firebase app of that name. */
    public static FirebaseApp a(Firebase firebase, String name) {
        return FirebaseKt.app(firebase, name);
    }
}
