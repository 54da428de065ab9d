// Stand-in for the platform (kd.bos): the local cache, an in-memory map.
package kd.bos.ext.fi.ai.dap.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalCacheHelper {
    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static <T> T get(String key, Class<T> type) {
        return type.cast(CACHE.get(key));
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
