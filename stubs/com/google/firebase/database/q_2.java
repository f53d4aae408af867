// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): ValueEventListener under the minified name the session screen calls (b data changed, a cancelled).
package com.google.firebase.database;

public interface q_2 {
    void b(DataSnapshot snapshot);

    void a(DatabaseError error);
}
