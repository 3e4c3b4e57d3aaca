// Stand-in for the Firebase Realtime Database's DataSnapshot: a copy of a location's value at one moment.
package com.google.firebase.database;

import com.google.firebase.PojoMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mapping a value to a class fails here with a plain RuntimeException, where Firebase throws
 * DatabaseException.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return Tree.external(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return PojoMapper.toObject(Tree.external(value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
