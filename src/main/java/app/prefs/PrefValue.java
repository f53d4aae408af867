package app.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

/**
 * Class to help read and write values to prefs.
 *
 * @param <T> The type of serializable object being stored.
 */

public class PrefValue<T> {
    private final PrefsStore store;
    private final PrefSerializer<T> serializer;
    private final String key;

    public PrefValue(PrefsStore store, PrefSerializer<T> serializer, String key) {
        this.store = store;
        this.serializer = serializer;
        this.key = key;
    }

    /**
     * Removes the stored value
     */
    @SuppressLint("CommitPrefEdits")
    public void clear() {
        // commit() writes synchronously on the calling thread, while save queues its write through
        // applyEditor.
        store.edit().remove(key).commit();
    }

    /**
     * Load the object
     */
    public T load() {
        SharedPreferences preferences = store.get();
        // A missing key yields null, and that null is passed straight to the serializer.
        String serialized = preferences.getString(key, null);
        return serializer.deserialize(serialized);
    }

    /**
     * Store the object. Replaces any previous value
     */
    @SuppressLint("CommitPrefEdits")
    public void save(T object) {
        // The serialized string overwrites whatever is stored under the same key.
        store.applyEditor(store.edit().putString(key, serializer.serialize(object)));
    }
}
