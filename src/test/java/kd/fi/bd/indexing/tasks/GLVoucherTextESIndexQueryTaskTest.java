/*
 * Tests GLVoucherTextESIndexQueryTask, which combines a like filter on entry descriptions with an
 * org filter, searches the text index and returns owning voucher ids with a RecordCheckStatus.
 * Setup adds 10001 vouchers of org 70 owning one text, pipes that text into the default index and
 * runs the init task for org 61. With the checkDB property on, the database is counted first: a
 * zero count gives No_Record, and a count within the limit gives Within_Limit with no ids.
 */
package kd.fi.bd.indexing.tasks;

import static kd.fi.bd.indexing.constant.RecordCheckStatus.Exceed_Limit;
import static kd.fi.bd.indexing.constant.RecordCheckStatus.No_Record;
import static kd.fi.bd.indexing.constant.RecordCheckStatus.Within_Limit;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.indexing.constant.ESTextMatchModeEnum;
import kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator;
import kd.fi.bd.model.indexing.es.ESVouDescIndexQueryResult;
import kd.fi.bd.threads.FIConfigurableThreadService;

class GLVoucherTextESIndexQueryTaskTest {

    @BeforeAll
    static void load() throws Exception {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/textindex-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
        // 10001 vouchers of org 70 sharing one text
        DB.execute(DBRoute.base, "INSERT INTO t_gl_voucher (fid, forgid, fperiodid) SELECT 1000 + \"X\", 70, 701 FROM SYSTEM_RANGE(1, 10001)");
        DB.execute(DBRoute.base, "INSERT INTO t_bd_regtextinfo VALUES (7001, 70, 701, 'bulk rent')");
        DB.execute(DBRoute.base, "INSERT INTO t_bd_regtextownership SELECT 7001, 1000 + \"X\" FROM SYSTEM_RANGE(1, 10001)");
        ESTextIndexGLIntegrator gl = ESTextIndexGLIntegrator.getInstance();
        // The bulk text is piped by hand because the init task below covers only org 61.
        gl.addGLDescriptionDataToPipe("t", gl.getGLVoucherDefaultESTextIndex_SeqNum(), List.<Object[]>of(new Object[]{7001L, 70L, 701L, "bulk rent"}));
        gl.startGLVoucherTextProcessTask(0, "t", gl.getGLVoucherDefaultESTextIndex_SeqNum(), List.of(61L), null);
        FIConfigurableThreadService.getInstance().waitForAllTasksDone();
    }

    static ESVouDescIndexQueryResult query(String text, long org) throws Exception {
        // The description filter is a contains match built as "%text%".
        return new GLVoucherTextESIndexQueryTask("t", "bd_regtextinfo", List.of(new QFilter("entries.edescription", "like", "%" + text + "%"),
                new QFilter("org", "=", org)), 100, 5, ESTextMatchModeEnum.Match).call();
    }

    @Test
    void findsTheVouchersOfTheMatchingTexts() throws Exception {
        // "rent" hits office rent, owned by 1 and 2; "trav" hits the two travel texts, owned by 2
        // in period 601 and 3 in period 602.
        assertEquals("Within_Limit matchCnt=2 ids=[1, 2]", query("rent", 61).toString());
        assertEquals("Within_Limit matchCnt=2 ids=[2, 3]", query("trav", 61).toString());
    }

    @Test
    void pastTheLimitIsExceedLimit() throws Exception {
        ESVouDescIndexQueryResult result = query("bulk", 70);
        // 10001 owners are past the limit, so the result is Exceed_Limit with the ids cut to 1001.
        assertEquals(Exceed_Limit, result.getRecordCheckStatus());
        assertEquals(1001, result.getIds().size());
    }

    @Test
    void checkDBCountsFirstAndSearchesOnlyPastTheIndexSize() throws Exception {
        // Cleared in finally, so the other tests query without the database count.
        System.setProperty("fi.ex-indexing.query.checkDB", "true");
        try {
            // Org 99 has no rows, so the count is zero and the index is not searched.
            assertEquals(No_Record, query("rent", 99).getRecordCheckStatus());
            ESVouDescIndexQueryResult within = query("rent", 61);
            assertEquals(Within_Limit, within.getRecordCheckStatus());
            // The count for org 61 is within the limit, so no ids are returned.
            assertEquals(List.of(), within.getIds());
            assertEquals(1001, query("bulk", 70).getIds().size());
        } finally {
            System.clearProperty("fi.ex-indexing.query.checkDB");
        }
    }
}
