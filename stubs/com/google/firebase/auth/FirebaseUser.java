// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any registry): only the members this app calls.
package com.google.firebase.auth;

import android.net.Uri;

/** A signed-in user of a FirebaseAuth. */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    FirebaseUser(String uid) {
        this(uid, null, null, null);
    }

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** Users signed in here always come from a token or a provider's account. */
    public boolean isAnonymous() {
        return false;
    }
}
