// Stand-in for the Firebase Realtime Database's MutableData: the value a transaction handler reads and sets.
package com.google.firebase.database;

import com.google.firebase.PojoMapper;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return Tree.external(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return PojoMapper.toObject(Tree.external(value), valueType);
    }

    public void setValue(Object value) {
        this.value = Tree.normalize(value);
    }
}
