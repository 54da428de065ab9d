// Stand-in for the platform (kd.bos): a filter on entity properties, turned into SQL by the stand-in ORM.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QFilter implements Serializable {
    private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");
    private static final List<String> KEYWORDS = Arrays.asList("and", "or", "not", "in", "like", "is", "null");

    private final String property;
    private final String cp;
    private final Object value;
    private String expression;
    private String joinEntity;
    private Object[] params;
    private final List<Object[]> nests = new ArrayList<>();

    /**
     * Resolves property paths to columns and collects join clauses while a filter becomes SQL.
     */
    public interface SqlContext {
        String column(String path);

        void join(String entity, String joinSql, Object[] params);
    }

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * An expression on property names with ? placeholders, e.g. "bookeddate >= ? and bookeddate <= ?".
     */
    public static QFilter of(String expression, Object... params) {
        QFilter filter = new QFilter(null, null, null);
        filter.expression = expression;
        filter.params = params;
        return filter;
    }

    /**
     * A join on the main table, which the join text names A or by the entity's name.
     */
    public static QFilter joinSQL(String entity, String joinSql, Object[] params) {
        QFilter filter = new QFilter(null, null, null);
        filter.joinEntity = entity;
        filter.expression = joinSql;
        filter.params = params;
        return filter;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public String toSql(SqlContext ctx, List<Object> sqlParams) {
        String sql;
        if (joinEntity != null) {
            ctx.join(joinEntity, expression, params);
            sql = "1=1";
        } else if (expression != null) {
            Matcher m = FIELD.matcher(expression);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String word = m.group();
                m.appendReplacement(sb, KEYWORDS.contains(word.toLowerCase()) ? word : ctx.column(word));
            }
            sql = m.appendTail(sb).toString();
            sqlParams.addAll(Arrays.asList(params));
        } else {
            sql = condition(ctx.column(property), sqlParams);
        }
        for (Object[] nest : nests) {
            sql = "(" + sql + ") " + nest[0] + " (" + ((QFilter) nest[1]).toSql(ctx, sqlParams) + ")";
        }
        return sql;
    }

    private String condition(String column, List<Object> sqlParams) {
        String op = cp.trim().toLowerCase();
        if ("in".equals(op) || "not in".equals(op)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                return "in".equals(op) ? "1=0" : "1=1";
            }
            sqlParams.addAll(values);
            return column + ("in".equals(op) ? " IN (" : " NOT IN (") + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        if (value == null) {
            return column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        }
        sqlParams.add(value);
        return column + " " + ("!=".equals(op) ? "<>" : op.toUpperCase()) + " ?";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(expression != null ? expression : property + " " + cp + " " + value);
        nests.forEach(n -> sb.append(' ').append(n[0]).append(' ').append(n[1]));
        return sb.toString();
    }
}
