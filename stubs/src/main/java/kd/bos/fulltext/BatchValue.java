// Stand-in for the platform (kd.bos): the values of one full-text document or of one filter.
package kd.bos.fulltext;

import java.io.Serializable;

public class BatchValue implements Serializable {
    private final Object[] values;

    public BatchValue(Object... values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
