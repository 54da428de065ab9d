/*
 * Runs CheckTask through its two entry points on the checks script. The scheduled
 * execute(RequestContext, Map) writes per-table results to t_bd_accountcheckrs, and the
 * no-argument execute returns a pass flag and stores one row in t_fi_datacheckresult under the
 * number acctcheck.
 */
package kd.fi.bd.checktools.account;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

class CheckTaskTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/checks-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /**
     * The argument is pasted after FROM, so it must begin with a table name and may carry a WHERE
     * clause.
     */
    static long count(String sql) {
        try (DataSet ds = DB.queryDataSet("t", DBRoute.base, "SELECT COUNT(*) n FROM " + sql, new Object[0])) {
            return ds.next().getLong("n");
        }
    }

    @Test
    void scheduledRunChecksEveryTable() {
        new CheckTask().execute(RequestContext.get(), new HashMap<>());
        // table 1: missing org, A without open version, A's gap; table 2: missing org
        assertEquals(4, count("t_bd_accountcheckrs WHERE fresult = 'failed'"));
        // Table 2 yields only the missing-org failure, so exactly one of its rows is stored.
        assertEquals(1, count("t_bd_accountcheckrs WHERE faccounttableid = 2"));
    }

    @Test
    void dataCheckSavesOneFailedResult() {
        assertFalse(new CheckTask().execute());
        assertEquals(1, count("t_fi_datacheckresult WHERE fnumber = 'acctcheck' AND fpassed = '0'"));
    }

    @Test
    void noFailedRowsPasses() {
        // The delete runs in a transaction that is marked for rollback, so the emptied table is
        // restored for the other tests.
        try (TXHandle tx = TX.required()) {
            DB.execute(DBRoute.base, "DELETE FROM t_bd_accountusereg");
            assertTrue(new CheckTask().execute());
            tx.markRollback();
        }
    }
}
