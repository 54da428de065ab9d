// Stand-in for the platform (kd.bos): raw SQL on the one embedded H2 database. The URL comes from the
// system property kd.db.url (default in-memory); bos-schema.sql and fi-bd-schema.sql run when it is first opened.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

public class DB {
    private static final String DEFAULT_URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;MODE=PostgreSQL;DATABASE_TO_LOWER=TRUE";
    private static Connection keeper;

    /**
     * A new connection; the first call creates the schema.
     */
    public static synchronized Connection open() {
        try {
            String url = System.getProperty("kd.db.url", DEFAULT_URL);
            if (keeper == null) {
                keeper = DriverManager.getConnection(url);
                try (Statement st = keeper.createStatement()) {
                    for (String script : new String[]{"bos-schema.sql", "fi-bd-schema.sql"}) {
                        if (DB.class.getClassLoader().getResource(script) != null) {
                            st.execute("RUNSCRIPT FROM 'classpath:/" + script + "'");
                        }
                    }
                }
            }
            return DriverManager.getConnection(url);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private interface Work<T> {
        T run(Connection conn) throws Exception;
    }

    private static <T> T withConnection(Work<T> work) {
        Connection tx = TX.current();
        try {
            if (tx != null) {
                return work.run(tx);
            }
            try (Connection conn = open()) {
                return work.run(conn);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void bind(PreparedStatement ps, Object[] params) throws Exception {
        for (int i = 0; params != null && i < params.length; i++) {
            Object v = params[i];
            if (v instanceof Boolean) {
                v = (Boolean) v ? "1" : "0";
            } else if (v instanceof Character) {
                v = v.toString();
            } else if (v instanceof Date && !(v instanceof java.sql.Date || v instanceof Timestamp)) {
                v = new Timestamp(((Date) v).getTime());
            }
            ps.setObject(i + 1, v);
        }
    }

    private static Object read(ResultSet rs, int i) throws Exception {
        Object v = rs.getObject(i);
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof java.time.temporal.TemporalAccessor) {
            return rs.getTimestamp(i) == null ? null : new Date(rs.getTimestamp(i).getTime());
        }
        return v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
    }

    /**
     * algoKey and route are ignored here, and every query runs on the one H2 database, unlike the
     * platform, where the route picks the database.
     */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return withConnection(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                try (ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    String[] names = new String[md.getColumnCount()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = md.getColumnLabel(i + 1).toLowerCase();
                    }
                    List<Object[]> rows = new ArrayList<>();
                    while (rs.next()) {
                        Object[] row = new Object[names.length];
                        for (int i = 0; i < names.length; i++) {
                            row[i] = read(rs, i + 1);
                        }
                        rows.add(row);
                    }
                    return new DataSet(names, rows);
                }
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, SqlBuilder sql) {
        return queryDataSet(algoKey, route, sql.getSQL(), sql.getParams());
    }

    public static boolean execute(DBRoute route, String sql, Object... params) {
        return withConnection(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                return ps.execute();
            }
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return withConnection(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                bind(ps, params);
                return ps.executeUpdate();
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return withConnection(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (Object[] row : params) {
                    bind(ps, row);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    /**
     * Unique ids from one global sequence.
     */
    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        try (DataSet ds = queryDataSet("genLongIds", DBRoute.base, "SELECT NEXT VALUE FOR t_bos_id_seq FROM SYSTEM_RANGE(1, ?)",
                new Object[]{count})) {
            for (int i = 0; i < count; i++) {
                ids[i] = ds.next().getLong(0);
            }
        }
        return ids;
    }

    /**
     * The columns of a table and their Java types, in table order.
     */
    public static Map<String, Class<?>> columns(String table) {
        return withConnection(conn -> {
            Map<String, Class<?>> columns = new LinkedHashMap<>();
            try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE 1=0")) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    int type = md.getColumnType(i);
                    columns.put(md.getColumnName(i).toLowerCase(), type == Types.BIGINT ? long.class
                            : Arrays.asList(Types.INTEGER, Types.SMALLINT).contains(type) ? int.class
                            : Arrays.asList(Types.DECIMAL, Types.NUMERIC).contains(type) ? BigDecimal.class
                            : Arrays.asList(Types.DATE, Types.TIMESTAMP).contains(type) ? Date.class : String.class);
                }
            }
            return columns;
        });
    }
}
