// Firebase Realtime Database KTX's database(app, url) under the package and name the minified build gave it; hands on
// to the stand-in's Firebase.database (stubs/com/google/firebase/database/ktx).
package v9;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ktx.DatabaseKt;
import com.google.firebase.ktx.Firebase;

public final class a_2 {
    private a_2() {
    }

    /** The database at url of the app. */
    public static FirebaseDatabase a(Firebase firebase, FirebaseApp app, String url) {
        return DatabaseKt.database(firebase, app, url);
    }
}
