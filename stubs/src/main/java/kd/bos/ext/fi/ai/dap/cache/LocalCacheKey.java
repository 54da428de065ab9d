// Stand-in for the platform (kd.bos): builds local cache keys from a prefix and a key.
package kd.bos.ext.fi.ai.dap.cache;

public class LocalCacheKey {

    public static String getCacheKey(CacheKeyPrefix prefix, String key) {
        return prefix + ":" + key;
    }
}
