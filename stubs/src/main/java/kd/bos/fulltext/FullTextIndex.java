// Stand-in for the platform (kd.bos): creates full-text indexes and saves or clears their documents, kept
// in the tables t_ft_index and t_ft_document (a document's fields serialized, its pk the first field).
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FullTextIndex {

    public static void create(String appId, String indexName) {
        DB.update(DBRoute.base, "MERGE INTO t_ft_index KEY (fname) VALUES (?, ?)", new Object[]{indexName, appId});
    }

    public static void save(String indexName, String[] fields, BatchValue[] docs) {
        List<Object[]> params = new ArrayList<>(docs.length);
        for (BatchValue doc : docs) {
            HashMap<String, Object> values = new HashMap<>();
            for (int i = 0; i < fields.length; i++) {
                values.put(fields[i], doc.getValues()[i]);
            }
            params.add(new Object[]{indexName, String.valueOf(doc.getValues()[0]), SerializationUtils.serialize(values)});
        }
        DB.executeBatch(DBRoute.base, "MERGE INTO t_ft_document KEY (findex, fpk) VALUES (?, ?, ?)", params);
    }

    public static void clear(String indexName) {
        DB.update(DBRoute.base, "DELETE FROM t_ft_document WHERE findex = ?", new Object[]{indexName});
    }
}
