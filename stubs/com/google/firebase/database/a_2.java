// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): ChildEventListener under the minified name the session screen and the pictionary's lobby call (c added, b changed, d moved, e removed, a cancelled); a screen overrides the form its snapshot type names (DataSnapshot, or its minified name b_2).
package com.google.firebase.database;

public interface a_2 extends ChildEventListener {
    @Override
    default void c(DataSnapshot snapshot, String previousChildName) {
        c((b_2) snapshot, previousChildName);
    }

    default void c(b_2 snapshot, String previousChildName) {
    }

    @Override
    default void b(DataSnapshot snapshot, String previousChildName) {
        b((b_2) snapshot, previousChildName);
    }

    default void b(b_2 snapshot, String previousChildName) {
    }

    @Override
    default void d(DataSnapshot snapshot, String previousChildName) {
        d((b_2) snapshot, previousChildName);
    }

    default void d(b_2 snapshot, String previousChildName) {
    }

    default void e(DataSnapshot snapshot) {
        e((b_2) snapshot);
    }

    default void e(b_2 snapshot) {
    }

    default void a(DatabaseError error) {
        a((c_2) error);
    }

    default void a(c_2 error) {
    }

    @Override
    default void onChildRemoved(DataSnapshot snapshot) {
        e(snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        a(error);
    }
}
