// Stand-in for the platform (kd.bos): a transaction scope; closing it commits unless marked for rollback.
package kd.bos.db.tx;

import java.sql.Connection;

public class TXHandle implements AutoCloseable {
    private final TXHandle outer;
    final Connection connection;
    private boolean rollback;

    TXHandle(TXHandle outer, Connection connection) {
        this.outer = outer;
        this.connection = connection;
    }

    public void markRollback() {
        rollback = true;
        if (outer != null) {
            outer.markRollback();
        }
    }

    @Override
    public void close() {
        if (outer != null) {
            TX.CURRENT.set(outer);
            return;
        }
        TX.CURRENT.remove();
        try (Connection conn = connection) {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
