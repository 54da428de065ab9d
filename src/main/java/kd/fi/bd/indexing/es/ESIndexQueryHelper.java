package kd.fi.bd.indexing.es;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FullTextQuery;
import kd.fi.bd.model.indexing.context.es.ESIndexQueryTextContext;

public class ESIndexQueryHelper {

    public static FTFilter buildESInFilter(String esProp, FTDataType type, Collection<?> values) {
        Object[] esValues = new Object[values.size()];
        int i = 0;
        for (Object value : values) {
            esValues[i++] = ElasticSearchHelper.toESValue(type, value);
        }
        return new FTFilter(esProp, "in", new BatchValue(esValues));
    }

    /**
     * Finds the documents whose field contains the text.
     */
    public static FTFilter buildESLikeFilter(String esProp, FTDataType type, Object text) {
        return new FTFilter(esProp, "like", new BatchValue(ElasticSearchHelper.toESValue(type, text)));
    }

    /**
     * Reads the hits page by page (page 1 of the context gives the rows per request) up to the total of
     * page 0, takes the ids from them with the context's extractor and checks them with its validator
     * (no ids: the context's initial result).
     */
    public static <T, R> R doESSearchAndValidate(ESIndexQueryTextContext<T, R> context) {
        FullTextQuery fullTextQuery = ElasticSearchHelper.instance.getFullTextQuery(context.getIndexName());
        if (fullTextQuery == null) {
            throw new IllegalArgumentException(String.format("ES Index [%s] Not Registerd!", context.getIndexName()));
        }
        int requestSize = context.getQueryPageInof(1).getDisplayPageSize();
        int maxCnt = context.getQueryPageInof(0).getTotalMatchCnt();
        List<FTRowData> hits = new ArrayList<>();
        for (int page = 0; hits.size() < maxCnt; page++) {
            List<FTRowData> rows = fullTextQuery.search(context.getIndexName(), String.join(",", context.getEsSelectedProps()),
                    context.getSingleESQueryFilter(), context.getSortProps().toArray(new String[0]), page, requestSize);
            hits.addAll(rows.subList(0, Math.min(rows.size(), maxCnt - hits.size())));
            if (rows.size() < requestSize) {
                break;
            }
        }
        List<T> ids = context.getEsResultExtrator().apply(hits);
        return ids.isEmpty() ? context.getInitialResult() : context.getEsQueryResultValidator().apply(context, ids);
    }
}
