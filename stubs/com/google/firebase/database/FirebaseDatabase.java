// Stand-in for the Firebase Realtime Database client, which no registry here serves: a small
// working replacement that keeps the database as one in-memory tree in this process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root node; a node is a map of child keys to nodes or to String, Long, Double or Boolean leaves. */
    final Map<String, Object> root = new TreeMap<>();

    /** Each registered listener with the query it listens to. */
    final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }
}
