// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/** A listener on the children of a path. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
