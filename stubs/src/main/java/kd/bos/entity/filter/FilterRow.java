// Stand-in for the platform (kd.bos): one row of a list filter (field, compare type, values, built filter).
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QFilter;

public class FilterRow {

    private final FilterField filterField;

    private final CompareType compareType;

    private final FilterResult filterResult;

    private final List<String> value;

    // qFilter is null when the row carries only its raw values.
    public FilterRow(String fieldName, IDataEntityProperty fieldProp, String compareTypeId, List<String> value, QFilter qFilter) {
        this.filterField = new FilterField(fieldName, fieldProp);
        this.compareType = new CompareType(compareTypeId);
        this.filterResult = new FilterResult(qFilter);
        this.value = value;
    }

    public FilterField getFilterField() {
        return filterField;
    }

    public CompareType getCompareType() {
        return compareType;
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }

    public List<String> getValue() {
        return value;
    }

    public static class FilterField {
        private final String fieldName;
        private final IDataEntityProperty fieldProp;

        FilterField(String fieldName, IDataEntityProperty fieldProp) {
            this.fieldName = fieldName;
            this.fieldProp = fieldProp;
        }

        public String getFieldName() {
            return fieldName;
        }

        public IDataEntityProperty getFieldProp() {
            return fieldProp;
        }
    }

    public static class CompareType {
        private final String id;

        CompareType(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static class FilterResult {
        private final QFilter qFilter;

        FilterResult(QFilter qFilter) {
            this.qFilter = qFilter;
        }

        public QFilter getQFilter() {
            return qFilter;
        }
    }
}
