// Stand-in for the Firebase Realtime Database's OnDisconnect: this process never disconnects, so the
// operations are accepted and never applied.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class OnDisconnect {
    OnDisconnect() {
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return accepted();
    }

    public Task<Void> removeValue() {
        return accepted();
    }

    public Task<Void> cancel() {
        return accepted();
    }

    private static Task<Void> accepted() {
        return Tasks.forResult(null);
    }
}
