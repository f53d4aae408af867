package app.storage

import android.content.Context
import app.prefs.SharedPrefsStore

/** The app's local key-value store (a SharedPreferences file) that the session screen opens. */
class LocalStorage(context: Context?) : SharedPrefsStore(context, "local_storage")
