// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any registry): a provider's
// credential (its ID token), as FirebaseAuth.signInWithCredential takes it.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    private final String idToken;

    protected AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }

    String getIdToken() {
        return idToken;
    }
}
