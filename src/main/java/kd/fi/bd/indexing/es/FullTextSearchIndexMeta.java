package kd.fi.bd.indexing.es;

import java.util.ArrayList;
import java.util.List;

import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTDataType;

/**
 * The fields of a full-text index (the pk first) and the conversion of a data row, in field order, to
 * a document.
 */
public class FullTextSearchIndexMeta {
    private final String indexName;
    private final List<String> props = new ArrayList<>();
    private final List<FTDataType> types = new ArrayList<>();
    private String[] esFields;
    private FTDataType[] esTypes;

    /**
     * The index documents the entity entityName; it is kept by index name.
     */
    public FullTextSearchIndexMeta(String indexName, String entityName, String pkProp, FTDataType pkType) {
        this.indexName = indexName;
        addValueProp("", pkProp, pkType);
    }

    /**
     * The field is named prefix + prop.
     */
    public FullTextSearchIndexMeta addValueProp(String prefix, String prop, FTDataType type) {
        props.add(prefix + prop);
        types.add(type);
        return this;
    }

    /**
     * Fixes the fields added so far for apply.
     */
    public void refreashESConvertProps() {
        esFields = props.toArray(new String[0]);
        esTypes = types.toArray(new FTDataType[0]);
    }

    public BatchValue apply(Object[] row) {
        Object[] values = new Object[esTypes.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = ElasticSearchHelper.toESValue(esTypes[i], row[i]);
        }
        return new BatchValue(values);
    }

    public String getIndexName() {
        return indexName;
    }

    public String[] getESFields() {
        return esFields;
    }
}
