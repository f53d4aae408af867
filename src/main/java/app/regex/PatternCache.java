/*
 * Compiles regular expressions once and keeps at most cacheSize of them, dropping the least
 * recently used entry when full. On a miss, getPattern compiles the string and stores the result.
 */
package app.regex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {

    private LruCache<String, Pattern> cache;

    public PatternCache(int cacheSize) {
        this.cache = new LruCache<String, Pattern>(cacheSize);
    }

    public Pattern getPattern(String inquiry) {
        Pattern output = cache.get(inquiry);
        if (output == null) {
            output = Pattern.compile(inquiry);
            cache.put(inquiry, output);
        }
        return output;
    }

    private static class LruCache<K,V> {
        private int capacity;
        private LinkedHashMap<K,V> map;

        public LruCache(int maxEntries) {
            this.capacity = maxEntries;
            float loadFactor = 0.75f;
            // Sized so the map does not grow at capacity: for 100 entries, 100*4/3+1 = 134, and
            // 134*0.75 = 100.5.
            int initialCapacity = capacity * 4 / 3 + 1;

            // Use access-order instead of insertion order
            this.map = new LinkedHashMap<K, V>(initialCapacity, loadFactor, true) {
                // Checked after each put. Once the size exceeds capacity, it evicts the least
                // recently accessed entry; for example, the 101st pattern pushes out the oldest
                // one.
                protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > capacity;
                }
            };
        }

        public synchronized V get(K key) {
            return map.get(key);

        }
        public synchronized void put(K key, V value) {
            map.put(key, value);
        }

    }

}
