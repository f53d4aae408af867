// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A path in the in-memory tree of a FirebaseDatabase: it reads, writes and is listened to. */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, 0);
    }

    static String normalise(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public DatabaseReference child(String pathString) {
        String child = normalise(pathString);
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public String getKey() {
        int i = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(i + 1);
    }

    /**
     * Puts the value (a String, Number, Boolean, Map or List; null removes the node) at this path, then tells the
     * listeners whose data changed.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        List<Query.Change> changes;
        synchronized (database) {
            List<Object> before = Query.snapshotsOf(database);
            Object copy = DataSnapshot.copy(value);
            if (path.isEmpty()) {
                database.root.clear();
                if (copy instanceof Map) database.root.putAll((Map<String, Object>) copy);
            } else {
                String[] parts = path.split("/");
                Map<String, Object> node = database.root;
                for (int i = 0; i < parts.length - 1; i++) {
                    Object next = node.get(parts[i]);
                    if (!(next instanceof Map)) {
                        if (copy == null) {
                            node = null;
                            break;
                        }
                        next = new LinkedHashMap<String, Object>();
                        node.put(parts[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (node != null) {
                    if (copy == null) node.remove(parts[parts.length - 1]);
                    else node.put(parts[parts.length - 1], copy);
                }
            }
            changes = Query.changesSince(database, before);
        }
        Query.dispatch(changes);
    }

    public void removeValue() {
        setValue(null);
    }
}
