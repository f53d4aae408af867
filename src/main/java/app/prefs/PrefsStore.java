package app.prefs;

import android.content.SharedPreferences;

/**
 * Simple wrapper around Android SharedPreferences
 */

public interface PrefsStore {

    /**
     * Returns the preferences file that every load reads from.
     */
    SharedPreferences get();

    SharedPreferences.Editor edit();

    // Applies the changes held by the given editor.
    boolean applyEditor(SharedPreferences.Editor editor);
}
