// Stand-in for the Firebase Realtime Database client's Query (see FirebaseDatabase): orders the
// children of its node in memory and delivers them to its listeners on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, limit);
    }

    /**
     * A count of zero or less means no limit here; the client throws for a count that is not
     * positive.
     */
    public Query limitToFirst(int count) {
        return new Query(database, path, orderBy, count);
    }

    /** Delivers the current data at once, and again after each later write at or below this node. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.add(new Object[]{this, listener});
        }
        deliver(listener);
        return listener;
    }

    /** Stops delivering to the listener for this node, order and limit. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (database) {
            database.listeners.removeIf(entry -> entry[1] == listener && ((Query) entry[0]).path.equals(path)
                    && Objects.equals(((Query) entry[0]).orderBy, orderBy) && ((Query) entry[0]).limit == limit);
        }
    }

    void deliver(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        Runnable call = new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        };
        // On the main thread the listener runs before addValueEventListener or setValue returns;
        // the client always calls back later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            new Handler(Looper.getMainLooper()).post(call);
        }
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot() {
        synchronized (database) {
            Object node = database.root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<String, Object>) node).get(key) : null;
            }
            String key = path.isEmpty() ? null : path.get(path.size() - 1);
            if (!(node instanceof Map)) {
                return new DataSnapshot(key, node);
            }
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
            if (orderBy != null) {
                // A stable sort, so children with equal values stay in key order.
                children.sort((a, b) -> compare(childValue(a.getValue()), childValue(b.getValue())));
            }
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                if (limit > 0 && ordered.size() == limit) {
                    break;
                }
                ordered.put(child.getKey(), child.getValue());
            }
            return new DataSnapshot(key, ordered);
        }
    }

    private Object childValue(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).get(orderBy) : null;
    }

    /** Missing values first, then booleans, numbers and strings, each in its natural order. */
    private static int compare(Object a, Object b) {
        int kind = kind(a) - kind(b);
        if (kind != 0) {
            return kind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
