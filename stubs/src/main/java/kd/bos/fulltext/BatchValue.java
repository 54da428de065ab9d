// Stand-in for the platform (kd.bos): the values of one full-text document or of one filter.
package kd.bos.fulltext;

public class BatchValue {
    private final Object[] values;

    public BatchValue(Object... values) {
        this.values = values;
    }

    public Object[] getValues() {
        return values;
    }
}
