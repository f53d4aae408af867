// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/** DatabaseReference under the minified name the pictionary's lobby holds its references by. */
public abstract class e_2 extends Query {
    e_2(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }
}
