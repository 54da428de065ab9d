// Stand-in for the platform (kd.bos): searches the documents of a full-text index: filter, sort
// ("field [asc|desc]", ties in pk order), one page (pages from 0).
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FullTextQuery {

    /**
     * Null when no index of that name was created.
     */
    public static FullTextQuery get(String indexName) {
        try (DataSet ds = DB.queryDataSet("fulltext", DBRoute.base, "SELECT fname FROM t_ft_index WHERE fname = ?", new Object[]{indexName})) {
            return ds.isEmpty() ? null : new FullTextQuery();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<FTRowData> search(String indexName, String selectFields, FTFilter filter, String[] sortProps, int page, int pageSize) {
        List<FTRowData> docs = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("fulltext", DBRoute.base, "SELECT fpk, fdoc FROM t_ft_document WHERE findex = ? ORDER BY LENGTH(fpk), fpk", new Object[]{indexName})) {
            for (Row row : ds) {
                Map<String, Object> doc = SerializationUtils.deserialize((byte[]) row.get(1));
                if (filter == null || filter.test(doc)) {
                    docs.add(new FTRowData(row.getString(0), doc));
                }
            }
        }
        Comparator<FTRowData> order = (a, b) -> 0;
        for (String sortProp : sortProps == null ? new String[0] : sortProps) {
            String[] parts = sortProp.trim().split("\\s+");
            Comparator<FTRowData> byField = Comparator.comparing(d -> (Comparable) d.get(parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        docs.sort(order);
        List<FTRowData> result = new ArrayList<>();
        for (FTRowData doc : docs.subList(Math.min(page * pageSize, docs.size()), Math.min((page + 1) * pageSize, docs.size()))) {
            Map<String, Object> values = new HashMap<>();
            for (String field : selectFields.split(",")) {
                values.put(field.trim(), doc.get(field.trim()));
            }
            result.add(new FTRowData(doc.getPkId(), values));
        }
        return result;
    }
}
