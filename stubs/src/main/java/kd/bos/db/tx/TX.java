// Stand-in for the platform (kd.bos): JDBC transactions; an inner required() joins the open one.
package kd.bos.db.tx;

import java.sql.Connection;

import kd.bos.db.DB;

public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        TXHandle handle;
        if (outer != null) {
            handle = new TXHandle(outer, outer.connection);
        } else {
            Connection conn = DB.open();
            try {
                conn.setAutoCommit(false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            handle = new TXHandle(null, conn);
        }
        CURRENT.set(handle);
        return handle;
    }

    /**
     * The connection of the open transaction on this thread, or null.
     */
    public static Connection current() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.connection;
    }
}
