// Stand-in for the platform (kd.bos): prefixes of local cache keys.
package kd.bos.ext.fi.ai.dap.cache;

public enum CacheKeyPrefix {
    BD_BILL_PARAM
}
