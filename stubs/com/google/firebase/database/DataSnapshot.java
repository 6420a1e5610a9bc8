// Stand-in for the Firebase Realtime Database client's DataSnapshot (see FirebaseDatabase): the
// data of one node as it was read.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** The children in the order of the query that read them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue()));
            }
        }
        return children;
    }

    /** Builds the class through its no-argument constructor and fills its public fields from the children. */
    public <T> T getValue(Class<T> type) {
        if (value == null || !(value instanceof Map) || Map.class.isAssignableFrom(type)) {
            return type.cast(value);
        }
        try {
            T object = type.getConstructor().newInstance();
            // Only public fields are filled; the client also fills through public setters.
            for (Field field : type.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child != null && !Modifier.isStatic(field.getModifiers())) {
                    field.set(object, convert(child, field.getType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // The client throws DatabaseException here; this stub throws a plain RuntimeException.
            throw new RuntimeException("Can't read " + key + " as " + type.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return number.doubleValue();
    }
}
