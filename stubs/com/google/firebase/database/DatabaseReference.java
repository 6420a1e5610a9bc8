// Stand-in for the Firebase Realtime Database client's DatabaseReference (see FirebaseDatabase):
// a path in the in-memory tree that can be written.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        // The key is added as one path segment and is not checked, unlike Firebase, which splits a
        // slash-separated key into segments and rejects keys with forbidden characters.
        childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    /**
     * Replaces the data at this node; an object is stored by its public fields, and null removes
     * the node. Then every listener at, above or below this node gets its data again.
     */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        List<Object[]> notified = new ArrayList<>();
        synchronized (database) {
            Map<String, Object> parent = database.root;
            for (int i = 0; i < path.size() - 1; i++) {
                Object node = parent.get(path.get(i));
                if (!(node instanceof Map)) {
                    node = new TreeMap<String, Object>();
                    parent.put(path.get(i), node);
                }
                parent = (Map<String, Object>) node;
            }
            Object node = toNode(value);
            if (path.isEmpty()) {
                database.root.clear();
                if (node instanceof Map) {
                    database.root.putAll((Map<String, Object>) node);
                }
            } else if (node == null) {
                parent.remove(path.get(path.size() - 1));
            } else {
                parent.put(path.get(path.size() - 1), node);
            }
            for (Object[] listener : database.listeners) {
                List<String> other = ((Query) listener[0]).path;
                int common = Math.min(other.size(), path.size());
                // Each listener on the path is called again even when the write leaves its data
                // the same, unlike Firebase, which raises a value event only on a change.
                if (other.subList(0, common).equals(path.subList(0, common))) {
                    notified.add(listener);
                }
            }
        }
        for (Object[] listener : notified) {
            ((Query) listener[0]).deliver((ValueEventListener) listener[1]);
        }
    }

    private static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            return number instanceof Double || number instanceof Float ? (Object) number.doubleValue() : (Object) number.longValue();
        }
        Map<String, Object> node = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putChild(node, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                // Only public fields are read here, unlike Firebase, which also maps an object's
                // public getters.
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        putChild(node, field.getName(), field.get(value));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}
