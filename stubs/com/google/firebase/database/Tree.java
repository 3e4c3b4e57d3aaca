// Stand-in helper for the Firebase Realtime Database: the one in-process JSON tree all references share,
// with its value listeners (delivered on the main looper) and push keys.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.PojoMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Tree {
    /** Integer keys first, in numeric order, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Long x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushTime;
    private static long pushCount;

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private Tree() {
    }

    static synchronized void reset() {
        root = null;
        registrations.clear();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A copy of the node at path (internal form: TreeMaps and leaves), or null. */
    static synchronized Object get(String path) {
        Object node = root;
        String[] seg = segments(path);
        for (int i = 0; i < seg.length; i++) {
            if (i == 0 && seg[0].equals(".info")) {
                Map<String, Object> info = new TreeMap<>(KEYS);
                info.put("connected", true);
                info.put("serverTimeOffset", 0L);
                node = info;
            } else {
                node = node instanceof Map ? ((Map<?, ?>) node).get(seg[i]) : null;
            }
        }
        return copy(node);
    }

    /** Writes each path -> value (internal form, null removes), then tells the listeners whose value changed. */
    static synchronized void write(Map<String, Object> updates) {
        for (Map.Entry<String, Object> e : updates.entrySet())
            root = put(root, segments(e.getKey()), 0, e.getValue());
        for (Registration r : registrations) {
            Object value = r.query.value();
            if (!Objects.equals(value, r.last)) {
                r.last = value;
                deliver(r, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] seg, int i, Object value) {
        if (i == seg.length) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEYS);
        Object child = put(m.get(seg[i]), seg, i + 1, value);
        if (child == null) m.remove(seg[i]);
        else m.put(seg[i], child);
        return m.isEmpty() ? null : m;
    }

    static synchronized void addListener(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener);
        registrations.add(r);
        r.last = query.value();
        deliver(r, r.last);
    }

    static synchronized void removeListener(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private static void deliver(Registration r, Object value) {
        post(() -> {
            boolean live;
            synchronized (Tree.class) {
                live = registrations.contains(r);
            }
            if (live) r.listener.onDataChange(new DataSnapshot(r.query.getRef(), value));
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Real push IDs end in twelve random characters. Here those characters hold a counter that
     * restarts each millisecond, so keys are unique only within this one process.
     */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        StringBuilder b = new StringBuilder();
        for (int i = 7; i >= 0; i--) b.append(PUSH_CHARS.charAt((int) ((now >>> (6 * i)) & 63)));
        for (int i = 11; i >= 0; i--) b.append(PUSH_CHARS.charAt(6 * i < 64 ? (int) ((pushCount >>> (6 * i)) & 63) : 0));
        return b.toString();
    }

    /** A value the app writes, in internal form: POJOs and lists as sorted maps, whole numbers as Long,
     * ServerValue.TIMESTAMP as the current time; empty maps and nulls are no value. */
    static Object normalize(Object value) {
        return normalize(PojoMapper.toPlain(value), System.currentTimeMillis());
    }

    private static Object normalize(Object v, long now) {
        if (v instanceof List) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < ((List<?>) v).size(); i++) m.put(String.valueOf(i), ((List<?>) v).get(i));
            v = m;
        }
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            Map<String, Object> m = new TreeMap<>(KEYS);
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = normalize(e.getValue(), now);
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        if (v instanceof Double && !((Double) v).isInfinite() && (Double) v == Math.rint((Double) v))
            return ((Double) v).longValue();
        return v;
    }

    /** A node as the app reads it: maps keyed 0..n-1 (mostly filled) become lists. */
    static Object external(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> m = (Map<?, ?>) node;
        long max = -1;
        for (Object k : m.keySet()) {
            Long i = asInt((String) k);
            max = i == null || i < 0 ? Long.MAX_VALUE : Math.max(max, i);
        }
        if (max >= 0 && max < 2L * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(external(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), external(e.getValue()));
        return out;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    private static Long asInt(String key) {
        return key.matches("-?\\d{1,10}") ? Long.valueOf(key) : null;
    }

    /** Order of values: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
