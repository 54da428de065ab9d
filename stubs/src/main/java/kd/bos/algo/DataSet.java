// Stand-in for the platform (kd.bos): a result set held in memory; iterating consumes it.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final String[] names;
    private final List<Object[]> rows;
    private int pos;

    public DataSet(String[] names, List<Object[]> rows) {
        this.names = names;
        this.rows = rows;
    }

    /**
     * The same rows under other field names.
     */
    public DataSet rename(String[] fieldNames) {
        return new DataSet(fieldNames, rest());
    }

    public String[] getFieldNames() {
        return names;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        return new Row(names, rows.get(pos++));
    }

    public boolean isEmpty() {
        return !hasNext();
    }

    private List<Object[]> rest() {
        return new ArrayList<>(rows.subList(pos, rows.size()));
    }

    public DataSet copy() {
        return new DataSet(names, rest());
    }

    public DataSet distinct() {
        Map<List<Object>, Object[]> unique = new LinkedHashMap<>();
        rest().forEach(r -> unique.putIfAbsent(Arrays.asList(r), r));
        return new DataSet(names, new ArrayList<>(unique.values()));
    }

    /**
     * All rows of both, duplicates kept.
     */
    public DataSet union(DataSet other) {
        List<Object[]> all = rest();
        all.addAll(other.rest());
        return new DataSet(names, all);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] keys) {
        Comparator<Object[]> order = (a, b) -> 0;
        for (String key : keys) {
            String[] parts = key.trim().split("\\s+");
            int i = index(parts[0]);
            Comparator<Object[]> byKey = Comparator.comparing(r -> (Comparable) r[i], Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byKey.reversed() : byKey);
        }
        List<Object[]> sorted = rest();
        sorted.sort(order);
        return new DataSet(names, sorted);
    }

    public GroupbyDataSet groupBy(String[] keys) {
        return new GroupbyDataSet(keys);
    }

    private int index(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /**
     * Does nothing in this stub, since the rows sit in memory; the platform's DataSet releases its
     * resources on close.
     */
    @Override
    public void close() {
    }

    /**
     * Grouping on the key fields, one row per distinct key.
     */
    public class GroupbyDataSet {
        private final String[] keys;

        GroupbyDataSet(String[] keys) {
            this.keys = keys;
        }

        public DataSet finish() {
            List<Object[]> grouped = new ArrayList<>();
            for (Object[] row : rest()) {
                Object[] key = new Object[keys.length];
                for (int k = 0; k < keys.length; k++) {
                    key[k] = row[index(keys[k])];
                }
                grouped.add(key);
            }
            return new DataSet(keys, grouped).distinct();
        }
    }
}
