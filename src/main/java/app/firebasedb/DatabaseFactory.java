package app.firebasedb;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ktx.DatabaseKt;
import com.google.firebase.ktx.Firebase;

import app.firebaseapp.BackendApp;

/** Firebase.database(app, url) (firebase-database-ktx) under the name the pictionary's game screen calls it by. */
public final class DatabaseFactory {
    private DatabaseFactory() {
    }

    public static FirebaseDatabase getDatabase(Firebase firebase, BackendApp app, String url) {
        return DatabaseKt.database(firebase, app.getApp(), url);
    }
}
