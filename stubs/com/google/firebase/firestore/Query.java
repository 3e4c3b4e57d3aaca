// Stand-in for Cloud Firestore's Query: the documents of a collection that match a filter.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class Query {
    final String path;
    private final Filter filter;

    Query(String path, Filter filter) {
        this.path = path;
        this.filter = filter;
    }

    public Query where(Filter filter) {
        return new Query(path, filter);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(FirebaseFirestore.collection(path, filter)));
    }
}
