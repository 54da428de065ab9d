/*
 * Collects QFilter conditions in order, skipping nulls, and hands them out as arrays. Static
 * helpers rewrite the filters on chosen properties, build a filter that matches no rows and build
 * SQL placeholder lists.
 */
package kd.fi.bd.util.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件构建器
 */
public class QFilterBuilder {

    private final List<QFilter> filters = new ArrayList<>(8);

    /**
     * A null filter is skipped.
     */
    public QFilterBuilder add(QFilter filter) {
        if (filter != null) {
            filters.add(filter);
        }
        return this;
    }

    public QFilterBuilder add(String field, String cp, Object value) {
        return add(new QFilter(field, cp, value));
    }

    public QFilterBuilder addEqual(String field, Object value) {
        return add(field, "=", value);
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    /**
     * The built filters followed by the extra ones.
     */
    public QFilter[] toArray(QFilter... extraFilters) {
        // The list is copied, so the extras do not stay in the builder and a later call gets the
        // built filters plus only its own extras.
        List<QFilter> all = new ArrayList<>(filters);
        all.addAll(Arrays.asList(extraFilters));
        return all.toArray(new QFilter[0]);
    }

    /**
     * Copies the filters, passing those on one of the given properties through the function; a null
     * result drops the filter.
     */
    public static QFilterBuilder modifyFilters(Collection<QFilter> filters, Function<QFilter, QFilter> modifier, String... props) {
        List<String> propList = Arrays.asList(props);
        QFilterBuilder builder = new QFilterBuilder();
        for (QFilter filter : filters) {
            // The match is on each filter's getProperty as given; a null from the modifier is
            // dropped by add's null check, and filters on other properties are copied unchanged.
            builder.add(propList.contains(filter.getProperty()) ? modifier.apply(filter) : filter);
        }
        return builder;
    }

    /**
     * 不匹配任何数据的过滤条件
     */
    public static QFilter getVoidFilter() {
        // An in-condition on an empty list selects no rows.
        return new QFilter("id", "in", Collections.emptyList());
    }

    /**
     * SQL占位符，如 3 得到 (?,?,?)
     */
    public static String buildSQLParamHolder(int count) {
        // A count of 0 gives "()", and a negative count makes nCopies throw
        // IllegalArgumentException.
        return "(" + String.join(",", Collections.nCopies(count, "?")) + ")";
    }
}
