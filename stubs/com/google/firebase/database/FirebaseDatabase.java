// Stand-in for the Firebase Realtime Database (a remote service, not rebuilt here): one in-memory tree per process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final LinkedHashMap<String, Object> root = new LinkedHashMap<>();

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws IllegalStateException if the default app
     * is uninitialized.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(root, new ArrayList<String>());
    }
}
