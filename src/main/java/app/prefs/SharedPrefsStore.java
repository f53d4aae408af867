/*
 * Implements PrefsStore over one SharedPreferences file opened in private mode (mode 0) at
 * construction. A null context throws IllegalArgumentException.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Store backed by a single named SharedPreferences file.
 */
public class SharedPrefsStore implements PrefsStore {
    private final SharedPreferences preferences;

    public SharedPrefsStore(Context context, String fileName) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        preferences = context.getSharedPreferences(fileName, 0);
    }

    @Override
    public boolean applyEditor(SharedPreferences.Editor editor) {
        // apply writes asynchronously and reports no result, so true is returned whatever the
        // outcome of the disk write.
        editor.apply();
        return true;
    }

    @Override
    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    @Override
    public SharedPreferences get() {
        return preferences;
    }
}
