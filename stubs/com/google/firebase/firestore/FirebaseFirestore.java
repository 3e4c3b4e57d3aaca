// Stand-in for Cloud Firestore's FirebaseFirestore: in-process documents keyed by path ("collection/id"),
// with snapshot listeners delivered on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private static final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private static final List<Object[]> listeners = new ArrayList<>(); // {path, EventListener}

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /** For tests: removes all documents and listeners. */
    public static synchronized void reset() {
        documents.clear();
        listeners.clear();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    /**
     * Returns the stored map itself, so a snapshot's getData() hands out the live document, while
     * Firestore's snapshots give their own data.
     */
    static synchronized Map<String, Object> read(String path) {
        return documents.get(path);
    }

    /** Stores (or with null deletes) a document and tells its listeners. */
    static synchronized void write(String path, Map<String, Object> data) {
        if (data == null) documents.remove(path);
        else documents.put(path, data);
        for (Object[] l : listeners)
            if (l[0].equals(path)) deliver(l);
    }

    /**
     * Results come in the map's insertion order, not in the document-ID order Firestore returns.
     */
    static synchronized List<DocumentSnapshot> collection(String collectionPath, Filter filter) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : documents.entrySet()) {
            String path = e.getKey();
            if (path.startsWith(collectionPath + "/") && path.indexOf('/', collectionPath.length() + 1) < 0
                    && (filter == null || filter.matches(e.getValue())))
                result.add(new DocumentSnapshot(path, e.getValue()));
        }
        return result;
    }

    static synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        Object[] l = {path, listener};
        listeners.add(l);
        deliver(l);
        return () -> {
            synchronized (FirebaseFirestore.class) {
                listeners.remove(l);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static void deliver(Object[] l) {
        DocumentSnapshot snapshot = new DocumentSnapshot((String) l[0], documents.get((String) l[0]));
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean live;
            synchronized (FirebaseFirestore.class) {
                live = listeners.contains(l);
            }
            if (live) ((EventListener<DocumentSnapshot>) l[1]).onEvent(snapshot, null);
        });
    }
}
