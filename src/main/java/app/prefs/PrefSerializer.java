package app.prefs;

/**
 * Turns a stored object into the string kept in SharedPreferences and back.
 *
 * @param <T> the type stored
 */
public interface PrefSerializer<T> {
    String serialize(T object);

    T deserialize(String serialized);
}
