// Stand-in for the Firebase Realtime Database's OnDisconnect: this process never disconnects, so the
// operations are only recorded (in recorded, "path op") and never applied.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OnDisconnect {
    public static final List<String> recorded = Collections.synchronizedList(new ArrayList<>());
    private final String path;

    OnDisconnect(String path) {
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        return record("setValue " + value);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return record("updateChildren " + update);
    }

    public Task<Void> removeValue() {
        return record("removeValue");
    }

    public Task<Void> cancel() {
        return record("cancel");
    }

    private Task<Void> record(String op) {
        recorded.add(path + " " + op);
        return Tasks.forResult(null);
    }
}
