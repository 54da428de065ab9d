// Stand-in for the platform (kd.bos): a full-text filter: a field "in" (equal to one of) or "like"
// (containing one of) the values, and-ed with further filters.
package kd.bos.fulltext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FTFilter {
    private final String property;
    private final String cp;
    private final BatchValue value;
    private final List<FTFilter> ands = new ArrayList<>();

    public FTFilter(String property, String cp, BatchValue value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public BatchValue getValue() {
        return value;
    }

    public FTFilter and(FTFilter filter) {
        ands.add(filter);
        return this;
    }

    boolean test(Map<String, Object> doc) {
        Object docValue = doc.get(property);
        boolean match = false;
        for (Object v : value.getValues()) {
            match |= "like".equals(cp) ? docValue != null && docValue.toString().contains(String.valueOf(v))
                    : Objects.equals(docValue, v);
        }
        for (FTFilter filter : ands) {
            match &= filter.test(doc);
        }
        return match;
    }
}
