// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any registry): only the members this app calls.
package com.google.firebase.auth;

/** A signed-in user of a FirebaseAuth. */
public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
