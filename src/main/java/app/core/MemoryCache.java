/*
 * Lazily created singleton around a private HashMap; only clear is exposed, and it empties the map
 * for every user of the instance.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {

    private Map<String, Object> cache = new HashMap<>();
    private static MemoryCache instance;

    private MemoryCache() {
    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    public void clear() {
        cache.clear();
    }
}
