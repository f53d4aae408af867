// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/** DatabaseError under the minified name the pictionary's lobby reads. */
public class c_2 extends DatabaseError {
    c_2(String message) {
        super(message);
    }
}
