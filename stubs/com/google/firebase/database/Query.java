// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Listeners on a path of the in-memory tree, optionally ordered by a child (orderByChild) and cut to the last n
 * children (limitToLast). On attach a listener gets what the path holds now; after each write it
 * gets what changed: the new value, or the children added, changed and removed.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, String path) {
        this(database, path, null, 0);
    }

    Query(FirebaseDatabase database, String path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /** A value or child listener on this query. */
    static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        /** What the listener sees: the value, or the (ordered, cut) children. */
        Object view() {
            return value != null ? DataSnapshot.copy(query.valueAt()) : DataSnapshot.copy(query.children());
        }
    }

    /** What a write changed for one listener, told on the main thread. */
    static final class Change implements Runnable {
        private final Registration registration;
        private final Object before;
        private final Object after;

        Change(Registration registration, Object before, Object after) {
            this.registration = registration;
            this.before = before;
            this.after = after;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            if (!registration.active) return;
            if (registration.value != null) {
                registration.value.onDataChange(new DataSnapshot(registration.query.key(), after));
                return;
            }
            Map<String, Object> old = (Map<String, Object>) before;
            Map<String, Object> now = (Map<String, Object>) after;
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey()) && registration.active) registration.child.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                if (!registration.active) return;
                if (!old.containsKey(e.getKey())) {
                    registration.child.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
                } else if (!Objects.equals(old.get(e.getKey()), e.getValue())) {
                    registration.child.onChildChanged(new DataSnapshot(e.getKey(), e.getValue()), previous);
                }
                previous = e.getKey();
            }
        }
    }

    /** Each listener's view of the tree (called under the database's lock, before a write). */
    static List<Object> snapshotsOf(FirebaseDatabase database) {
        List<Object> views = new ArrayList<>();
        for (Registration r : database.registrations) views.add(r.view());
        return views;
    }

    /** The changes a write made to the listeners' views (called under the database's lock, after the write). */
    static List<Change> changesSince(FirebaseDatabase database, List<Object> before) {
        List<Change> changes = new ArrayList<>();
        for (int i = 0; i < database.registrations.size(); i++) {
            Registration r = database.registrations.get(i);
            Object now = r.view();
            if (!Objects.equals(before.get(i), now)) changes.add(new Change(r, before.get(i), now));
        }
        return changes;
    }

    static void dispatch(final List<Change> changes) {
        if (changes.isEmpty()) return;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (Change change : changes) change.run();
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @SuppressWarnings("unchecked")
    Object valueAt() {
        // The clock offset between this device and the server: none, the tree is in this process.
        if (path.equals(".info/serverTimeOffset")) return 0L;
        synchronized (database) {
            Object node = database.root;
            if (path.isEmpty()) return node;
            for (String part : path.split("/")) {
                if (!(node instanceof Map)) return null;
                node = ((Map<String, Object>) node).get(part);
            }
            return node;
        }
    }

    /** The children of the path, ordered by the orderBy child (then key) and cut to the last limit ones. */
    @SuppressWarnings("unchecked")
    Map<String, Object> children() {
        Object value = valueAt();
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (value instanceof Map) entries.addAll(((Map<String, Object>) value).entrySet());
        if (orderBy != null) {
            entries.sort((a, b) -> {
                int c = compare(childOf(a.getValue()), childOf(b.getValue()));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            });
        }
        if (limit > 0 && entries.size() > limit) entries = entries.subList(entries.size() - limit, entries.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object childOf(Object value) {
        return value instanceof Map ? ((Map<String, Object>) value).get(orderBy) : null;
    }

    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a.toString().compareTo(b.toString());
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, limit);
    }

    public Query limitToLast(int n) {
        return new Query(database, path, orderBy, n);
    }

    private Registration register(ValueEventListener value, ChildEventListener child) {
        Registration registration = new Registration(this, value, child);
        synchronized (database) {
            database.registrations.add(registration);
        }
        return registration;
    }

    private void unregister(Object listener) {
        synchronized (database) {
            for (Registration r : new ArrayList<>(database.registrations)) {
                if (r.value == listener || r.child == listener) {
                    r.active = false;
                    database.registrations.remove(r);
                }
            }
        }
    }

    /** Calls onChildAdded once for every child the path holds now, as Firebase does on attach. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(null, listener);
        String previous = null;
        for (Map.Entry<String, Object> e : children().entrySet()) {
            listener.onChildAdded(new DataSnapshot(e.getKey(), e.getValue()), previous);
            previous = e.getKey();
        }
        return listener;
    }

    /** Answered with the path's value as it is now when it attaches, then after each change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, null);
        listener.onDataChange(new DataSnapshot(key(), valueAt()));
        return listener;
    }

    /** Answered once, with the path's value as it is now; the listener is not kept. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(key(), valueAt()));
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }
}
