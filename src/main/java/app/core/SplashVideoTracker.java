package app.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per ad slot ("scene:slot"): when it was last requested, and the ad that was loaded for it (its
 * load time and view, when it has one).
 */
public class SplashVideoTracker {
    public static Map<String, CacheEntry> cache;
    public static final Map<String, Long> requestTimes = new ConcurrentHashMap<>();

    public static class CacheEntry {
        public long time;
        public Object view;
    }

    /** Creates the cache when there is none yet. */
    public static synchronized void refresh() {
        if (cache == null) {
            cache = new ConcurrentHashMap<>();
        }
    }

    public static String getCacheKey(int scene, int slot) {
        return scene + ":" + slot;
    }

    public static void markRequested(int scene, int slot) {
        requestTimes.put(getCacheKey(scene, slot), System.currentTimeMillis());
    }

    /** 0 when the slot was never requested. */
    public static long getLastTime(int scene, int slot) {
        Long time = requestTimes.get(getCacheKey(scene, slot));
        return time == null ? 0L : time;
    }

    public static void markLoaded(int scene, int slot) {
        refresh();
        CacheEntry entry = new CacheEntry();
        entry.time = System.currentTimeMillis();
        cache.put(getCacheKey(scene, slot), entry);
    }

    public static boolean hasCache(int scene, int slot) {
        refresh();
        return cache.containsKey(getCacheKey(scene, slot));
    }
}
