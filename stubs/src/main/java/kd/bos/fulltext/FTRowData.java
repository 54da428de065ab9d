// Stand-in for the platform (kd.bos): one document found by a full-text search.
package kd.bos.fulltext;

import java.util.Map;

public class FTRowData {
    private final String pkId;
    private final Map<String, Object> values;

    FTRowData(String pkId, Map<String, Object> values) {
        this.pkId = pkId;
        this.values = values;
    }

    public String getPkId() {
        return pkId;
    }

    public Object get(String field) {
        return values.get(field);
    }
}
