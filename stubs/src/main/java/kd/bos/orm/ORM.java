// Stand-in for the platform (kd.bos): entity queries turned into SQL on the stand-in database. Property
// paths join referenced tables and entry tables; a reference selected alone gives its id.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /**
     * The algoKey argument is ignored in this stub (as in every overload here), whereas the
     * platform uses it to label the DataSet its query produces.
     */
    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return query(entity, select, filters, orderBy, 0, -1, false);
    }

    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy, int top) {
        return query(entity, select, filters, orderBy, 0, top, false);
    }

    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy, int top,
                                WithDistinctable distinct) {
        return query(entity, select, filters, orderBy, 0, top, true);
    }

    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy, int start, int limit) {
        return query(entity, select, filters, orderBy, start, limit, false);
    }

    /**
     * A query whose filters reach into an entry but whose select list does not gives distinct rows.
     */
    public static DataSet query(String entity, String select, QFilter[] filters, String orderBy, int start, int limit, boolean distinct) {
        Query q = new Query(EntityMetadataCache.getDataEntityType(entity));
        List<String> columns = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String field : select.split(",")) {
            String[] parts = field.trim().split("\\s+");
            columns.add(q.column(parts[0]) + " AS c" + columns.size());
            names.add(parts.length > 1 ? parts[1] : parts[0]);
        }
        boolean entryInSelect = q.entryJoined;
        List<Object> params = new ArrayList<>();
        List<String> where = new ArrayList<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.add("(" + filter.toSql(q, params) + ")");
            }
        }
        List<String> order = new ArrayList<>();
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            for (String key : orderBy.split(",")) {
                String[] parts = key.trim().split("\\s+");
                order.add(q.column(parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(distinct || (q.entryJoined && !entryInSelect) ? "DISTINCT " : "")
                .append(String.join(", ", columns)).append(" FROM ").append(q.type.getAlias()).append(" A").append(q.joins);
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", where));
        }
        if (!order.isEmpty()) {
            sql.append(" ORDER BY ").append(String.join(", ", order));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(start);
        }
        q.joinParams.addAll(params);
        return DB.queryDataSet("ORM", DBRoute.base, sql.toString(), q.joinParams.toArray()).rename(names.toArray(new String[0]));
    }

    private static class Query implements QFilter.SqlContext {
        final MainEntityType type;
        final StringBuilder joins = new StringBuilder();
        final List<Object> joinParams = new ArrayList<>();
        final Map<String, String> aliases = new HashMap<>();
        boolean entryJoined;

        Query(MainEntityType type) {
            this.type = type;
        }

        @Override
        public String column(String path) {
            return resolve(type, "A", "", path.trim());
        }

        @Override
        public void join(String entity, String joinSql, Object[] params) {
            joins.append(' ').append(joinSql.replace(entity + ".", "A."));
            joinParams.addAll(java.util.Arrays.asList(params));
        }

        private String resolve(DynamicObjectType t, String alias, String prefix, String path) {
            int dot = path.indexOf('.');
            String head = dot > 0 ? path.substring(0, dot) : path;
            String rest = dot > 0 ? path.substring(dot + 1) : null;
            if (rest == null && head.endsWith("_id") && t.getProperty(head.substring(0, head.length() - 3)) instanceof BasedataProp) {
                head = head.substring(0, head.length() - 3);
            }
            IDataEntityProperty prop = t.getProperty(head);
            if (prop == null) {
                throw new IllegalArgumentException("field " + prefix + path + " not found in " + type.getName());
            }
            if (prop instanceof EntryProp) {
                DynamicObjectType entry = ((EntryProp) prop).getItemType();
                String entryAlias = alias(prefix + head, entry.getAlias(), "fid", alias + ".fid");
                entryJoined = true;
                return resolve(entry, entryAlias, prefix + head + ".", rest == null ? "id" : rest);
            }
            String column = alias + "." + ((DynamicProperty) prop).getAlias();
            if (rest == null || (prop instanceof BasedataProp && "id".equals(rest))) {
                return column;
            }
            MainEntityType target = EntityMetadataCache.getDataEntityType(((BasedataProp) prop).getBaseEntityId());
            return resolve(target, alias(prefix + head, target.getAlias(), target.getPkColumn(), column), prefix + head + ".", rest);
        }

        private String alias(String path, String table, String keyColumn, String onColumn) {
            return aliases.computeIfAbsent(path, p -> {
                String a = "j" + aliases.size();
                joins.append(" LEFT JOIN ").append(table).append(' ').append(a).append(" ON ").append(a).append('.')
                        .append(keyColumn).append(" = ").append(onColumn);
                return a;
            });
        }
    }
}
