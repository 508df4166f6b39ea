package siemens.DirXjdiscover.api.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Cache with a size limit: above the limit the least recently used entries that are not
 * in use are dropped. Entries marked in use are never dropped.
 */
public class ObjectCache {

    /**
     * Access order: get and put move a key to the end, so iteration starts at the least recently
     * used entry.
     */
    private final LinkedHashMap<Object, Object> entries = new LinkedHashMap<>(16, 0.75f, true);
    private final Set<Object> inUse = new HashSet<>();
    private int limit = Integer.MAX_VALUE;

    /**
     * Creates an empty cache without a size limit.
     */
    public ObjectCache() {
    }

    /**
     * Sets the size limit and drops entries above it.
     *
     * @param limit the maximum number of entries not in use may keep the cache at
     */
    public synchronized void setCacheSizeLimit(int limit) {
        this.limit = limit;
        evict(null);
    }

    /**
     * Returns a cached value and marks it as recently used.
     *
     * @param key the key
     * @return the value, or null
     */
    public synchronized Object get(Object key) {
        // In an access-ordered map a read reorders the entries, so even get needs the lock.
        return entries.get(key);
    }

    /**
     * Adds or replaces an entry; it becomes the most recently used one.
     *
     * @param key the key
     * @param value the value
     */
    public synchronized void put(Object key, Object value) {
        entries.put(key, value);
        // The new key is spared, so put never drops the entry it just added, even when all others
        // are in use.
        evict(key);
    }

    /**
     * Removes an entry; no-op if absent.
     *
     * @param key the key
     */
    public synchronized void remove(Object key) {
        entries.remove(key);
        inUse.remove(key);
    }

    /**
     * Marks an entry as in use (never dropped) or not; no-op if absent.
     *
     * @param key the key
     * @param used true if in use
     */
    public synchronized void setInUse(Object key, boolean used) {
        // Keeps inUse a subset of the keys in entries.
        if (!entries.containsKey(key)) {
            return;
        }
        if (used) {
            inUse.add(key);
        } else {
            inUse.remove(key);
            // Released entries may now exceed the limit and are dropped at once.
            evict(null);
        }
    }

    /**
     * Removes all entries.
     */
    public synchronized void clear() {
        entries.clear();
        inUse.clear();
    }

    /** Drops the least recently used entries not in use (except keep) while above the limit. */
    private void evict(Object keep) {
        Iterator<Map.Entry<Object, Object>> it = entries.entrySet().iterator();
        // Stops when under the limit or when all entries were seen; in-use entries stay, so the
        // size can remain above the limit. A limit of 0 or below drops every entry not in use.
        while (entries.size() > limit && it.hasNext()) {
            Object key = it.next().getKey();
            if (!Objects.equals(key, keep) && !inUse.contains(key)) {
                it.remove();
            }
        }
    }
}
