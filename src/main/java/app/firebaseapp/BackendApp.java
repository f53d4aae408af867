package app.firebaseapp;

import com.google.firebase.FirebaseApp;

/** A Firebase app (FirebaseApp) as the pictionary's game screen holds it (app.firebasektx.FirebaseAppFactory gives it). */
public final class BackendApp {
    private final FirebaseApp app;

    public BackendApp(FirebaseApp app) {
        this.app = app;
    }

    public FirebaseApp getApp() {
        return app;
    }
}
