/*
 * Keeps an analytics payload as an insertion-ordered map. The constructor puts type, event,
 * distinct id, timestamp, properties and anonymous id under fixed snake-case keys, and the getters
 * read them back by those keys. Properties is itself a map stored under "properties", so
 * getProperties can cast it, and Builder leaves building a concrete payload to its subclasses.
 */
package analytics;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the analytics payloads (AliasPayload, CapturePayload): a map of the payload's fields.
 * Written from what the two payloads need.
 */
public abstract class PageNavigation extends LinkedHashMap<String, Object> {

    public enum Type {
        capture
    }

    protected PageNavigation(Type type, String event, String distinctId, Date timestamp,
                             Map<String, Object> properties, String anonymousId) {
        put("type", type);
        put("event", event);
        put("distinct_id", distinctId);
        put("timestamp", timestamp);
        // A null map becomes an empty Properties and any other map is copied into one, so the cast
        // in getProperties holds either way.
        put("properties", properties == null ? new Properties() : new Properties(properties));
        put("anonymous_id", anonymousId);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    public String getDistinctId() {
        return getString("distinct_id");
    }

    public Properties getProperties() {
        return (Properties) get("properties");
    }

    /** The payload's properties, read by key. */
    public static class Properties extends LinkedHashMap<String, Object> {
        Properties() {
        }

        Properties(Map<String, Object> values) {
            super(values);
        }

        public String getString(String key) {
            Object value = get(key);
            return value == null ? null : String.valueOf(value);
        }
    }

    /**
     * B is the concrete builder's own type, so self() can hand back that type.
     */
    public abstract static class Builder<P extends PageNavigation, B extends Builder<P, B>> {
        protected abstract P build(String distinctId, Date timestamp, Map<String, Object> properties,
                                   String anonymousId);

        abstract B self();
    }
}
