// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Listeners on a path of the in-memory tree. */
public class Query {
    private static final Map<String, List<ChildEventListener>> CHILD_LISTENERS = new HashMap<>();

    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    private String listenerKey() {
        return database.url + "|" + path;
    }

    @SuppressWarnings("unchecked")
    Object valueAt(String p) {
        Object node = database.root;
        if (p.isEmpty()) return node;
        for (String part : p.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(part);
        }
        return node;
    }

    /** Calls onChildAdded once for every child the path holds now, as Firebase does on attach. */
    @SuppressWarnings("unchecked")
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (CHILD_LISTENERS) {
            List<ChildEventListener> list = CHILD_LISTENERS.get(listenerKey());
            if (list == null) {
                list = new ArrayList<>();
                CHILD_LISTENERS.put(listenerKey(), list);
            }
            list.add(listener);
        }
        Object value = valueAt(path);
        if (value instanceof Map) {
            String previous = null;
            for (Map.Entry<String, Object> e : new ArrayList<>(((Map<String, Object>) value).entrySet())) {
                listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                previous = e.getKey();
            }
        }
        return listener;
    }

    /** Value listeners (the minified q_2): answered with the path's value as it is now when they attach. */
    public q_2 c(q_2 listener) {
        listener.b(new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), valueAt(path)));
        return listener;
    }

    public void d(q_2 listener) {
        c(listener);
    }

    public ChildEventListener a(a_2 listener) {
        return addChildEventListener(listener);
    }

    public void i(a_2 listener) {
        removeEventListener(listener);
    }

    public void j(q_2 listener) {
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (CHILD_LISTENERS) {
            List<ChildEventListener> list = CHILD_LISTENERS.get(listenerKey());
            if (list != null) list.remove(listener);
        }
    }
}
