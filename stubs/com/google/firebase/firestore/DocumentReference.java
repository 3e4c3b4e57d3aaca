// Stand-in for Cloud Firestore's DocumentReference: reads, writes (whole or merged), deletes and listens
// to one in-process document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.PojoMapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Complete at once with the stored document, while Firestore's get() completes asynchronously.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path, FirebaseFirestore.read(path)));
    }

    public Task<Void> set(Object data) {
        return set(data, null);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = (Map<String, Object>) PojoMapper.toPlain(data);
        synchronized (FirebaseFirestore.class) {
            Map<String, Object> old = FirebaseFirestore.read(path);
            FirebaseFirestore.write(path, options != null && old != null ? merge(old, fields) : fields);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseFirestore.write(path, null);
        return Tasks.forResult(null);
    }

    /**
     * The MetadataChanges argument is ignored. Events come only from writes to this exact path,
     * never from metadata-only changes.
     */
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.listen(path, listener);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> old, Map<String, Object> fields) {
        Map<String, Object> m = new LinkedHashMap<>(old);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object o = m.get(e.getKey());
            m.put(e.getKey(), o instanceof Map && e.getValue() instanceof Map
                    ? merge((Map<String, Object>) o, (Map<String, Object>) e.getValue()) : e.getValue());
        }
        return m;
    }
}
