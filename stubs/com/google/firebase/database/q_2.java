// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): ValueEventListener under the minified name the session screen and the pictionary's lobby call (b data changed, a cancelled); a screen overrides the form its snapshot type names (DataSnapshot, or its minified name b_2).
package com.google.firebase.database;

public interface q_2 extends ValueEventListener {
    default void b(DataSnapshot snapshot) {
        b((b_2) snapshot);
    }

    default void b(b_2 snapshot) {
    }

    default void a(DatabaseError error) {
        a((c_2) error);
    }

    default void a(c_2 error) {
    }

    @Override
    default void onDataChange(DataSnapshot snapshot) {
        b(snapshot);
    }

    @Override
    default void onCancelled(DatabaseError error) {
        a(error);
    }
}
