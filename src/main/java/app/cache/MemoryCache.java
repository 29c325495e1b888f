package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holder of an access-ordered LRU map that keeps at most 100 entries.
 * Note: LinkedHashMap is not thread-safe; caller must synchronize.
 */
public final class MemoryCache {
    private static final int LIMIT = 100;

    /**
     * ceil(100 / 0.75) + 1 = 135, so 100 entries stay under the 0.75 load factor and the table
     * never grows.
     */
    public final LruCache cache = new LruCache((int) Math.ceil(LIMIT / 0.75f) + 1);

    public static final class LruCache extends LinkedHashMap {
        public LruCache(int capacity) {
            // Access order is true, so reads move an entry to the tail and eviction removes the
            // least recently used entry.
            super(capacity, 0.75f, true);
        }

        @Override
        public boolean removeEldestEntry(Map.Entry eldest) {
            // This evicts as soon as an insert brings the size to 101.
            return size() > LIMIT;
        }
    }
}
