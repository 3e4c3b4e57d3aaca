// Stand-in for the Firebase Realtime Database's Query: a location of the in-process tree with optional
// ordering by a child, a start or equal value and a limit.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    private String orderBy;
    private boolean hasStart, hasEqual;
    private Object start, equal;
    private int first, last;

    Query(String path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.addListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = value();
        Tree.post(() -> listener.onDataChange(new DataSnapshot(getRef(), value)));
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.removeListener(path, listener);
    }

    /**
     * Does nothing here, while the real keepSynced keeps this location cached and current for
     * offline use.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * The task is already complete with the tree's current value, while the real get() completes
     * asynchronously.
     */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(getRef(), value()));
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.hasEqual = true;
        q.equal = value;
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    /**
     * This and limitToLast do no check: zero or a negative limit means no limit here, while the
     * real methods throw IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.first = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.last = limit;
        return q;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.hasStart = hasStart;
        q.start = start;
        q.hasEqual = hasEqual;
        q.equal = equal;
        q.first = first;
        q.last = last;
        return q;
    }

    /** The value this query sees now (internal form); children in query order. */
    Object value() {
        Object node = Tree.get(path);
        if (orderBy == null && !hasStart && !hasEqual && first == 0 && last == 0) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> c = (Map.Entry<String, Object>) e;
            if ((!hasStart || Tree.compareValues(sortValue(c), start) >= 0)
                    && (!hasEqual || Tree.compareValues(sortValue(c), equal) == 0))
                children.add(c);
        }
        if (orderBy != null)
            children.sort((a, b) -> {
                int r = Tree.compareValues(sortValue(a), sortValue(b));
                return r != 0 ? r : Tree.KEYS.compare(a.getKey(), b.getKey());
            });
        if (first > 0 && children.size() > first) children = children.subList(0, first);
        if (last > 0 && children.size() > last) children = children.subList(children.size() - last, children.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> c : children) result.put(c.getKey(), c.getValue());
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        if (orderBy == null) return child.getKey();
        Object v = child.getValue();
        for (String s : Tree.segments(orderBy)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }
}
