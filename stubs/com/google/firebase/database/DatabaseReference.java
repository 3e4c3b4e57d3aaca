// Stand-in for the Firebase Realtime Database's DatabaseReference: reads and writes one path of the
// in-process tree; listeners of changed values are told on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(String path) {
        super(path.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<Void> setValue(Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(path, Tree.normalize(value));
        Tree.write(update);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        complete(listener);
    }

    /** Keys may be paths below this location; all are written at once. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet())
            updates.put(child(e.getKey()).path, Tree.normalize(e.getValue()));
        Tree.write(updates);
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        updateChildren(update);
        complete(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Runs the handler on the current value on the main looper and writes its result if it succeeds. */
    public void runTransaction(Transaction.Handler handler) {
        Tree.post(() -> {
            Transaction.Result result;
            synchronized (Tree.class) {
                result = handler.doTransaction(new MutableData(Tree.get(path)));
                if (result.committed) {
                    Map<String, Object> update = new HashMap<>();
                    update.put(path, result.data.value);
                    Tree.write(update);
                }
            }
            handler.onComplete(null, result.committed, new DataSnapshot(this, Tree.get(path)));
        });
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    private void complete(CompletionListener listener) {
        if (listener != null) Tree.post(() -> listener.onComplete(null, this));
    }
}
