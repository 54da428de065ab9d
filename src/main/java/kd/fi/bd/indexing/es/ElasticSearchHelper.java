package kd.fi.bd.indexing.es;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.indexing.constant.ESTextMatchModeEnum;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.filter.WildcardMatcher;
import kd.fi.bd.util.filter.WildcardPositionEnum;

public class ElasticSearchHelper {
    public static final ElasticSearchHelper instance = new ElasticSearchHelper();

    /**
     * Null for an index the full-text service does not have.
     */
    public FullTextQuery getFullTextQuery(String esIndexName) {
        return FullTextQuery.get(esIndexName);
    }

    public static Object toESValue(FTDataType type, Object value) {
        if (value == null) {
            return null;
        }
        return type == FTDataType.LONG ? (Object) (value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim()))
                : value.toString();
    }

    /**
     * Converts the filters on mapped properties (numbers by = or in; texts by like, which in Match mode
     * finds the texts containing the value without its wildcards) and passes each with its position in
     * filters to the callback. Other filters are left out.
     */
    public static void convertQFilterToESFilter(ESTextMatchModeEnum textMatchMode, Map<String, PairTuple<String, FTDataType>> mapping,
                                                BiConsumer<FTFilter, Integer> callback, List<QFilter> filters) {
        int index = 0;
        for (QFilter filter : filters) {
            PairTuple<String, FTDataType> target = mapping.get(filter.getProperty());
            String cp = String.valueOf(filter.getCP()).trim().toLowerCase();
            if (target != null && target.getValue() == FTDataType.STRING && "like".equals(cp)) {
                callback.accept(ESIndexQueryHelper.buildESLikeFilter(target.getKey(), target.getValue(),
                        WildcardMatcher.addOrRemoveWildcard(WildcardPositionEnum.Pre_Suffix, false, filter.getValue())), index);
            } else if (target != null && target.getValue() == FTDataType.LONG && ("=".equals(cp) || "in".equals(cp))) {
                Object value = filter.getValue();
                callback.accept(ESIndexQueryHelper.buildESInFilter(target.getKey(), target.getValue(),
                        value instanceof Collection ? (Collection<?>) value
                                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value)), index);
            }
            index++;
        }
    }
}
