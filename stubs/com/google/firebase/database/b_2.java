// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/** DataSnapshot under the minified name the pictionary's lobby reads: every snapshot the stand-in hands out is one. */
public class b_2 extends DataSnapshot {
    b_2(String key, Object value) {
        super(key, value);
    }
}
