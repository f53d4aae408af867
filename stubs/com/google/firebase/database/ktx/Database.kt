// Stand-in for Firebase Realtime Database KTX (com.google.firebase:firebase-database-ktx, not served by any registry): only the members this app calls.
package com.google.firebase.database.ktx

import com.google.firebase.FirebaseApp
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

/** The database at [url] of [app]. */
fun Firebase.database(app: FirebaseApp, url: String): FirebaseDatabase = FirebaseDatabase.getInstance(app, url)
