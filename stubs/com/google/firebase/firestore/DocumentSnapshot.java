// Stand-in for Cloud Firestore's DocumentSnapshot: a document's fields at one moment (always from the
// "server": metadata isFromCache is false).
package com.google.firebase.firestore;

import com.google.firebase.PojoMapper;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : PojoMapper.toObject(data, valueType);
    }

    public SnapshotMetadata getMetadata() {
        return new SnapshotMetadata();
    }
}
