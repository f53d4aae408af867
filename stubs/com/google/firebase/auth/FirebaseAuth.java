// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any registry): only the members this app calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** One instance per FirebaseApp name; no one is signed in until a sign-in succeeds. */
public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = INSTANCES.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth(app);
            INSTANCES.put(app.getName(), auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The token is a JWT whose payload carries the user's "uid"; a token that is not one fails the task.
     */
    public Task<AuthResult> signInWithCustomToken(String token) {
        String uid = claim(token, "uid");
        if (uid == null) return Tasks.forException(new IllegalArgumentException("invalid custom token"));
        return signedIn(new FirebaseUser(uid));
    }

    /**
     * The credential's ID token (a JWT from the provider) names the account by its
     * claims ("sub", "name", "email", "picture"); the signature is not checked here. A token that is not
     * one fails the task.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String token = credential.getIdToken();
        String uid = claim(token, "sub");
        if (uid == null) return Tasks.forException(new IllegalArgumentException("invalid " + credential.getProvider() + " credential"));
        return signedIn(new FirebaseUser(uid, claim(token, "name"), claim(token, "email"), claim(token, "picture")));
    }

    /** The user is now the signed-in one; the task's result names them. */
    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /** A string claim of the JWT's payload, null when the token is not a JWT or has no such claim. */
    private static String claim(String token, String name) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length != 3) return null;
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]+)\"").matcher(payload);
            return m.find() ? m.group(1) : null;
        } catch (IllegalArgumentException e) {
            return null; // not base64
        }
    }
}
