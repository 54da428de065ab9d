/*
 * Exercises the GL change-data-capture path. The facade registers change records for voucher ids,
 * raiseCDCEvent queues text registration per org-period pair, and onProcessPipeData runs one
 * queued pair. The integrator's orgPeriodTaskInfo map holds a counter per pair, and the test reads
 * it directly: an event that arrives while a run is pending adds one, and the counter is back to 0
 * once all tasks finish. The facade calls take the sdk CDCRecOperationTypeEnum, the integrator
 * call the indexing one.
 */
package kd.fi.bd.indexing.integrator;

import static kd.sdk.fi.bd.service.cdc.CDCRecOperationTypeEnum.Update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.fi.bd.util.pipe.datablock.IAsyncStreamDataBlock;

class CDCServiceGLIntegratorTest {
    private final CDCServiceGLIntegratorFacade facade = new CDCServiceGLIntegratorFacade();

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/textindex-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /**
     * Collects the first column of each row as a string; the SQL has no placeholders.
     */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("t", DBRoute.base, sql, null)) {
            ds.forEach(r -> rows.add(r.getString(0)));
        }
        return rows;
    }

    @Test
    void registerWritesOneRecordPerVoucherWhileSwitchedOn() {
        // Each record renders as "srcid org/period optype", where optype 1 is the code of Update.
        String changes = "SELECT fsrcid || ' ' || forgid || '/' || fperiodid || ' ' || foptype FROM t_bd_cdcchangerec WHERE fsrcid = 3";
        assertTrue(facade.registerCDCChangedRecord(Update, List.of(3L)));
        assertEquals(List.of("3 61/602 1"), rows(changes));
        // An empty id list and a null operation type both return false.
        assertFalse(facade.registerCDCChangedRecord(Update, List.of()));
        assertFalse(facade.registerCDCChangedRecord(null, List.of(3L)));
        // Cleared in finally, so a failed assertion cannot leave registration off for later tests.
        System.setProperty("fi.bd.cdc.gl.reg.enable", "false");
        try {
            assertFalse(facade.registerCDCChangedRecord(Update, List.of(3L)));
        } finally {
            System.clearProperty("fi.bd.cdc.gl.reg.enable");
        }
        // Still one row: none of the three calls that returned false wrote a record.
        assertEquals(1, rows(changes).size());
    }

    @Test
    void raisedEventsRegisterTheTextsAndAnEventDuringARunGivesOneMore() throws Exception {
        CDCServiceGLIntegrator gl = CDCServiceGLIntegrator.getInstance();
        PairTuple<Long, Long> pair = new PairTuple<>(61L, 601L);
        facade.registerCDCChangedRecord(Update, List.of(1L, 2L, 4L));
        // Counter 1 marks a pending run of 61/601; the event for vouchers 1 and 2, both in that
        // pair, raises it to 2.
        gl.orgPeriodTaskInfo.put(pair, new AtomicInteger(1)); // a run of the pair is pending
        assertTrue(facade.raiseCDCEvent(Update, List.of(1L, 2L)));
        assertEquals(2, gl.orgPeriodTaskInfo.get(pair).get());
        // Hands the pair to the processing hook as the pipe would, under group g.
        gl.onProcessPipeData(1, new IAsyncStreamDataBlock<>() {
            public String getGroupId() {
                return "g";
            }

            public PairTuple<Long, Long> getData() {
                return pair;
            }
        });
        // Voucher 4 is in org 62, so this integrator call with id, org_id and period_id objects
        // does not touch the 61/601 counter.
        assertTrue(gl.raiseCDCEvent(CDCRecOperationTypeEnum.Update, QueryServiceHelper.query("gl_voucher",
                "id, org org_id, period period_id", new QFilter("id", "=", 4L).toArray()).toArray(new DynamicObject[0])));
        // Waits for every queued task so the counters and text tables are settled before the
        // asserts.
        FIConfigurableThreadService.getInstance().waitForAllTasksDone();
        assertEquals(0, gl.orgPeriodTaskInfo.get(pair).get());
        // Each text lists its owning voucher ids in order: vouchers 1 and 2 share "office rent",
        // so that one text has two owners.
        assertEquals(List.of("61/601 office rent 1,2", "61/601 travel 2", "61/601 water bill 1", "62/601 rent March 4"),
                rows("SELECT t.forgid || '/' || t.fperiodid || ' ' || t.fregtext || ' ' || LISTAGG(CAST(o.fownerrecid AS VARCHAR), ',') "
                        + "WITHIN GROUP (ORDER BY o.fownerrecid) FROM t_bd_regtextinfo t JOIN t_bd_regtextownership o ON o.fid = t.fid "
                        + "GROUP BY t.fid, t.forgid, t.fperiodid, t.fregtext ORDER BY 1"));
        // With events off, the facade returns false; the property is cleared in finally.
        System.setProperty("fi.bd.cdc.gl.enable", "false");
        try {
            assertFalse(facade.raiseCDCEvent(Update, List.of(3L)));
        } finally {
            System.clearProperty("fi.bd.cdc.gl.enable");
        }
    }
}
