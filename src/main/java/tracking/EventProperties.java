package tracking;

import java.util.LinkedHashMap;

/**
 * Properties sent with a tracked event or profile, kept in insertion order.
 */
public class EventProperties extends LinkedHashMap<String, Object> {

    /** Puts one property and returns this, so calls can be chained. */
    public EventProperties add(String key, Object value) {
        put(key, value);
        return this;
    }
}
