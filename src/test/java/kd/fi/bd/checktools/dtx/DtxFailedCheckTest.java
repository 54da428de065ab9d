/*
 * Tests DtxFailedCheck on the checks script: while failed or long voucher transactions exist it
 * returns false and stores a description whose second line lists the scene pairs, and with those
 * two transactions deleted it passes.
 */
package kd.fi.bd.checktools.dtx;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

class DtxFailedCheckTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/checks-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void failedOrLongVoucherTransactionsFail() {
        assertFalse(new DtxFailedCheck().execute());
        try (DataSet ds = DB.queryDataSet("t", DBRoute.base,
                "SELECT fdesc FROM t_fi_datacheckresult WHERE fnumber = 'DtxFailedCheck'", new Object[0])) {
            // The two pairs may come in either order, so both joinings are accepted and the actual
            // text is shown on failure.
            String scenes = ds.next().getString("fdesc").split("\n")[1];
            assertTrue(scenes.equals("submit_voucher, Submit; delete_voucher, Delete")
                    || scenes.equals("delete_voucher, Delete; submit_voucher, Submit"), scenes);
        }
    }

    @Test
    void noneFailingPasses() {
        try (TXHandle tx = TX.required()) {
            // Deleting inside a transaction marked for rollback keeps transactions 1 and 2 for the
            // other test.
            DB.execute(DBRoute.base, "DELETE FROM t_cbs_dtx_transaction WHERE fid IN (1, 2)");
            assertTrue(new DtxFailedCheck().execute());
            tx.markRollback();
        }
    }
}
