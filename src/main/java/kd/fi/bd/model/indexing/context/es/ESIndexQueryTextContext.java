/*
 * Collects everything one full-text search needs before ESIndexQueryHelper.doESSearchAndValidate
 * runs it: the and-ed filter, the fields to read and sort by, the page limits, and the two
 * callbacks that turn hits into ids and ids into a result. The caller fills it through the add and
 * set methods. The extractor must be set before the search, and the validator too unless the
 * extractor returns no ids. The property mapping is read by
 * ElasticSearchHelper.convertQFilterToESFilter.
 */
package kd.fi.bd.model.indexing.context.es;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.indexing.constant.ESTextMatchModeEnum;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.model.indexing.context.QueryPageInfo;

/**
 * A text query on a full-text index: its filters (and-ed), the filter texts for the database check,
 * the fields to read and sort by, the page limits (0: the whole query, 1: one index request), how ids
 * are taken from the hits and how they are checked into a result R.
 */
public class ESIndexQueryTextContext<T, R> {
    private final String indexName;
    /**
     * Two separate objects built alike by the constructor; index 0 caps the total hits and index 1
     * sets the rows per request, and changing one leaves the other as it is.
     */
    private final QueryPageInfo[] queryPageInfos;
    /**
     * Maps a QFilter property to an index field and its type; mapping the same property again
     * replaces the earlier entry.
     */
    private final Map<String, PairTuple<String, FTDataType>> qFilterToEsFilterMapping = new HashMap<>();
    private final List<String> esSelectedProps = new ArrayList<>();
    private final List<String> sortProps = new ArrayList<>();
    private final List<String> filterTexts = new ArrayList<>();
    /**
     * Null until the first addESFilter call; the search passes it on as it is.
     */
    private FTFilter singleESQueryFilter;
    /**
     * Starts as an empty immutable list, so reading it before setOriginalFilters gives no filters.
     */
    private List<QFilter> originalFilters = Collections.emptyList();
    private Function<List<FTRowData>, List<T>> esResultExtrator;
    private BiFunction<ESIndexQueryTextContext<T, R>, List<T>, R> esQueryResultValidator;
    private final R initialResult;

    /**
     * The search goes by index name; entityName and the match mode describe the query for its caller.
     * The initial result is the answer when the index finds nothing to check.
     */
    public ESIndexQueryTextContext(String indexName, String entityName, int pageSize, int totalPageCnt,
                                   ESTextMatchModeEnum textMatchMode, R initialResult) {
        this.indexName = indexName;
        this.initialResult = initialResult;
        // Both limits get pageSize rows per request and pageSize * totalPageCnt rows in all; e.g.
        // 1000 and 3 give 1000 per request and 3000 at most.
        this.queryPageInfos = new QueryPageInfo[]{new QueryPageInfo(pageSize, pageSize * totalPageCnt),
                new QueryPageInfo(pageSize, pageSize * totalPageCnt)};
    }

    public R getInitialResult() {
        return initialResult;
    }

    public String getIndexName() {
        return indexName;
    }

    public void addESFilter(FTFilter filter) {
        // Each added filter is and-ed to the previous ones; the first one is kept as it is.
        singleESQueryFilter = singleESQueryFilter == null ? filter : singleESQueryFilter.and(filter);
    }

    public FTFilter getSingleESQueryFilter() {
        return singleESQueryFilter;
    }

    public void addESFilterText(String text) {
        filterTexts.add(text);
    }

    public List<String> getFilterTexts() {
        return filterTexts;
    }

    public void addESSelectedProps(String... props) {
        esSelectedProps.addAll(Arrays.asList(props));
    }

    public List<String> getEsSelectedProps() {
        return esSelectedProps;
    }

    public void addSortProp(String... props) {
        sortProps.addAll(Arrays.asList(props));
    }

    public List<String> getSortProps() {
        return sortProps;
    }

    public ESIndexQueryTextContext<T, R> addQFilterToESFilterMapping(String qFilterProp, FTDataType type) {
        // Uses the same name for the QFilter property and the index field.
        return addQFilterToESFilterMapping(qFilterProp, qFilterProp, type);
    }

    public ESIndexQueryTextContext<T, R> addQFilterToESFilterMapping(String qFilterProp, String esProp, FTDataType type) {
        qFilterToEsFilterMapping.put(qFilterProp, new PairTuple<>(esProp, type));
        return this;
    }

    public Map<String, PairTuple<String, FTDataType>> getqFilterToEsFilterMapping() {
        return qFilterToEsFilterMapping;
    }

    public QueryPageInfo getQueryPageInof(int index) {
        // Only 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
        return queryPageInfos[index];
    }

    public List<QFilter> getOriginalFilters() {
        return originalFilters;
    }

    public void setOriginalFilters(List<QFilter> originalFilters) {
        this.originalFilters = originalFilters;
    }

    public Function<List<FTRowData>, List<T>> getEsResultExtrator() {
        return esResultExtrator;
    }

    public void setEsResultExtrator(Function<List<FTRowData>, List<T>> esResultExtrator) {
        this.esResultExtrator = esResultExtrator;
    }

    public BiFunction<ESIndexQueryTextContext<T, R>, List<T>, R> getEsQueryResultValidator() {
        return esQueryResultValidator;
    }

    public void setEsQueryResultValidator(BiFunction<ESIndexQueryTextContext<T, R>, List<T>, R> esQueryResultValidator) {
        this.esQueryResultValidator = esQueryResultValidator;
    }
}
