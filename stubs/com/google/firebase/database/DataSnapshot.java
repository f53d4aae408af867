// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

/** The key and value of one node at the time of an event. */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String c() {
        return key;
    }

    public Object e() {
        return value;
    }

    /** The children of a map value, each as a snapshot. */
    @SuppressWarnings("unchecked")
    public java.util.List<DataSnapshot> b() {
        java.util.List<DataSnapshot> children = new java.util.ArrayList<>();
        if (value instanceof java.util.Map) {
            for (java.util.Map.Entry<String, Object> e : ((java.util.Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public Object getValue() {
        return value;
    }
}
