// Stand-in for the Firebase Realtime Database (a remote service, not rebuilt here): a path into the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    private static final AtomicLong pushCount = new AtomicLong();
    private final LinkedHashMap<String, Object> root;
    private final List<String> path;

    DatabaseReference(LinkedHashMap<String, Object> root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(Arrays.asList(pathString.split("/")));
        return new DatabaseReference(root, childPath);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        // Keys are not in the database's 20-character push-ID form.
        return child(String.format("-%013d%06d", System.currentTimeMillis(), pushCount.incrementAndGet()));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Writes each value at its path, taken relative to this reference. */
    @SuppressWarnings("unchecked")
    public void updateChildren(Map<String, Object> update) {
        synchronized (root) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                List<String> target = child(entry.getKey()).path;
                Map<String, Object> node = root;
                for (String segment : target.subList(0, target.size() - 1)) {
                    Object next = node.get(segment);
                    if (!(next instanceof Map)) {
                        next = new LinkedHashMap<String, Object>();
                        node.put(segment, next);
                    }
                    node = (Map<String, Object>) next;
                }
                // A null value is stored as null, while the database removes the node instead.
                node.put(target.get(target.size() - 1), entry.getValue());
            }
        }
    }

    /** What is stored at this path (a Map for an inner node), or null; read back by the tests. */
    public Object getValue() {
        synchronized (root) {
            Object node = root;
            for (String segment : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            }
            return node;
        }
    }
}
