// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any registry): only the members this app calls.
package com.google.firebase.auth;

/** The result of a sign-in: the signed-in user. */
public interface AuthResult {
    FirebaseUser getUser();
}
