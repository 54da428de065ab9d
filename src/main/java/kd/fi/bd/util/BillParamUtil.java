/*
 * Reads application parameters for bills by app id and key, returning them as strings or parsed as
 * decimal, boolean, int, long or comma-split list, with the caller's default when a parameter is
 * absent. Every typed getter goes through getStringValue into getValueFromCache, which keeps one
 * local cache entry per parameter key holding a map from app id plus filter text to value. A
 * parameter that is not found is cached as a marker and read back as null, so later reads fall to
 * the default without querying again. A separate map caches app ids looked up by app number.
 */
package kd.fi.bd.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.ai.dap.cache.CacheKeyPrefix;
import kd.bos.ext.fi.ai.dap.cache.LocalCacheHelper;
import kd.bos.ext.fi.ai.dap.cache.LocalCacheKey;
import kd.bos.ext.fi.fa.business.util.FiBillParamUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 单据参数取值工具类
 */
public class BillParamUtil {

    private static final Log LOG = LogFactory.getLog(BillParamUtil.class);

    /**
     * Holds only numbers that were found; an unknown number returns an empty string and queries
     * again on every call.
     */
    private static Map<String, String> appNumToIdMap = Collections.synchronizedMap(new HashMap<>(8));

    /**
     * Applied by getCustomFilter when a caller passes no filter list; its string form also becomes
     * part of the cache key.
     */
    private static final List<QFilter> defaultFilters =
            Arrays.asList(new QFilter("org", "=", 0),
                    new QFilter("entity", "=", ' '));

    /**
     * Stored in place of a value when the parameter query returns null, so the miss itself is
     * cached.
     */
    private static final String INVALID_PARAM_KEY = "invalid_param_key";

    public static String getFIBizAppIdByNumber(String appNumber){
        if(!appNumToIdMap.containsKey(appNumber)){
            DynamicObject bizAppInfo = QueryServiceHelper.queryOne("bos_devportal_bizapp", "id",
                    new QFilter[]{new QFilter("number", "=", appNumber), new QFilter("bizcloud", "=", "83bfebc8000002ac")});
            if(Objects.nonNull(bizAppInfo)){
                String appId = bizAppInfo.getString("id");
                appNumToIdMap.put(appNumber, appId);
                return appId;
            }
            return "";
        }
        return appNumToIdMap.get(appNumber);
    }

    public static BigDecimal getBigDecimalValue(String appId, String paramKey, BigDecimal defaultVal) {
        return getBigDecimalValue(appId, paramKey, null, defaultVal);
    }

    public static BigDecimal getBigDecimalValue(String appId, String paramKey, List<QFilter> customFilter, BigDecimal defaultVal) {
        String value = getStringValue(appId, paramKey, getCustomFilter(customFilter), null);
        // A present value that is not a decimal number makes new BigDecimal throw
        // NumberFormatException rather than return the default.
        return Objects.nonNull(value) ? new BigDecimal(value) : defaultVal;
    }

    public static boolean getBooleanValue(String appId, String paramKey, boolean defaultVal) {
        return getBooleanValue(appId, paramKey, null, defaultVal);
    }

    public static boolean getBooleanValue(String appId, String paramKey, List<QFilter> customFilter, boolean defaultVal) {
        String value = getStringValue(appId, paramKey, getCustomFilter(customFilter), null);
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other stored
        // text reads as false, not as the default.
        return Objects.nonNull(value) ? Boolean.parseBoolean(value) : defaultVal;
    }

    public static int getIntegerValue(String appId, String paramKey, int defaultVal) {
        return getIntegerValue(appId, paramKey, null, defaultVal);
    }

    public static int getIntegerValue(String appId, String paramKey, List<QFilter> customFilter, int defaultVal) {
        String value = getStringValue(appId, paramKey, getCustomFilter(customFilter), null);
        return Objects.nonNull(value) ? Integer.parseInt(value) : defaultVal;
    }

    public static List<String> getListValue(String appId, String paramKey, List<String> defaultVal) {
        return getListValue(appId, paramKey, null, defaultVal);
    }

    public static List<String> getListValue(String appId, String paramKey, List<QFilter> customFilter, List<String> defaultVal) {
        String value = getStringValue(appId, paramKey, getCustomFilter(customFilter), null);
        // Splits on commas without trimming, and String.split drops trailing empty items, so
        // "a,,b," gives [a, , b].
        return Objects.nonNull(value) ? Arrays.stream(value.split(",")).collect(Collectors.toList()) : defaultVal;
    }

    public static long getLongValue(String appId, String paramKey, long defaultVal) {
        return getLongValue(appId, paramKey, null, defaultVal);
    }

    public static long getLongValue(String appId, String paramKey, List<QFilter> customFilter, long defaultVal) {
        String value = getStringValue(appId, paramKey, getCustomFilter(customFilter), null);
        return Objects.nonNull(value) ? Long.parseLong(value) : defaultVal;
    }

    public static String getStringValue(String appId, String paramKey, String defaultVal) {
        return getStringValue(appId, paramKey, null, defaultVal);
    }

    public static String getStringValue(String appId, String paramKey, List<QFilter> customFilter, String defaultVal) {
        Object value = getValueFromCache(appId, paramKey, customFilter);
        return Objects.nonNull(value) ? (String)value : defaultVal;
    }

    /**
     * Returns the given list, or defaultFilters for null; the typed getters apply it before
     * getStringValue and getValueFromCache applies it again, so a null filter and defaultFilters
     * share one cache slot.
     */
    public static List<QFilter> getCustomFilter(List<QFilter> customFilter) {
        if(Objects.isNull(customFilter)){
            customFilter = defaultFilters;
        }
        return customFilter;
    }

    @SuppressWarnings("unchecked")
    private static Object getValueFromCache(String appId, String paramKey, List<QFilter> customFilter) {
        // One cache entry per parameter key holds the value of each app and filter, so that
        // removeKeyFromCache clears them all.
        Map<String, Object> appValues = LocalCacheHelper.get(LocalCacheKey.getCacheKey(CacheKeyPrefix.BD_BILL_PARAM, paramKey), Map.class);
        // The key is the app id followed by the filter list's toString, e.g. app "A" with a null
        // filter is keyed as "A" plus the text of the two default filters; filter lists that print
        // alike share a value.
        String appKey = appId + getCustomFilter(customFilter);
        Object value = Objects.isNull(appValues) ? null : appValues.get(appKey);
        if(Objects.isNull(value)){
            // 缓存未命中：查询参数值，不存在时缓存无效标记
            value = FiBillParamUtil.getStringValue("83bfebc8000002ac", appId, paramKey, getCustomFilter(customFilter), false);
            appValues = Objects.isNull(appValues) ? new ConcurrentHashMap<>(8) : appValues;
            if(Objects.isNull(value)){
                appValues.put(appKey, INVALID_PARAM_KEY);
            } else {
                appValues.put(appKey, value);
            }
            // Stores the map back under the parameter key after each miss, so the new app entry is
            // found on the next read.
            LocalCacheHelper.put(LocalCacheKey.getCacheKey(CacheKeyPrefix.BD_BILL_PARAM, paramKey), appValues);
        } else if (INVALID_PARAM_KEY.equals(value.toString())) {
            // A cached marker means an earlier query found nothing; returning null lets the caller
            // fall to its default.
            value = null;
        }
        // Logs the value after marker conversion, so a missing parameter prints as null.
        if (DebugTrace.enable()) {
            LOG.info("get bill param: key = " + paramKey + ", value = " + value);
        }
        return value;
    }

    /**
     * Clears the values and missing-parameter markers of every app and filter, so the next read
     * queries again.
     */
    public static void removeKeyFromCache(String key) {
        LocalCacheHelper.remove(LocalCacheKey.getCacheKey(CacheKeyPrefix.BD_BILL_PARAM, key));
    }
}
