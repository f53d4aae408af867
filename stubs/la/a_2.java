// The Firebase KTX entry object (com.google.firebase.ktx.Firebase, served in firebase-common) under the package and
// name the minified build gave it: a its instance. The event home opens its Firebase app through it.
package la;

import com.google.firebase.ktx.Firebase;

public final class a_2 {
    public static final Firebase a = Firebase.INSTANCE;

    private a_2() {
    }
}
