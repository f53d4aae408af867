// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): ChildEventListener under the minified name the session screen calls (b added, c changed, d moved, e removed, a cancelled).
package com.google.firebase.database;

public interface a_2 extends ChildEventListener {
    void b(DataSnapshot snapshot, String previousChildName);

    void c(DataSnapshot snapshot, String previousChildName);

    void d(DataSnapshot snapshot, String previousChildName);

    void e(DataSnapshot snapshot);

    void a(DatabaseError error);

    default void onChildAdded(DataSnapshot snapshot, String previousChildName) {
        b(snapshot, previousChildName);
    }

    default void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        c(snapshot, previousChildName);
    }

    default void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        d(snapshot, previousChildName);
    }

    default void onChildRemoved(DataSnapshot snapshot) {
        e(snapshot);
    }

    default void onCancelled(DatabaseError error) {
        a(error);
    }
}
