// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/**
 * A listener on the children of a path. Screens override either the real names or the minified ones of the compiled
 * pictionary screen (c added, b changed, d moved); each form hands on to the other.
 */
public interface ChildEventListener {
    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        c(snapshot, previousChildName);
    }

    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        b(snapshot, previousChildName);
    }

    void onChildRemoved(DataSnapshot snapshot);

    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        d(snapshot, previousChildName);
    }

    void onCancelled(DatabaseError error);

    default void c(DataSnapshot snapshot, String previousChildName) {
        onChildAdded(snapshot, previousChildName);
    }

    default void b(DataSnapshot snapshot, String previousChildName) {
        onChildChanged(snapshot, previousChildName);
    }

    default void d(DataSnapshot snapshot, String previousChildName) {
        onChildMoved(snapshot, previousChildName);
    }
}
