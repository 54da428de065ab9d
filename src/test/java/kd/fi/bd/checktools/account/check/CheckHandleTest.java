/*
 * Drives CheckHandle directly with an ALL-type ControlCheckCtx for one account table and reads the
 * TaskExecutionResults left in that context. The tests show that a rerun replaces the table's
 * stored failed rows rather than adding to them, that a missing organisation is reported with an
 * empty account number, and that account A gets one result for the missing end date and another
 * for wrong dates.
 */
package kd.fi.bd.checktools.account.check;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.util.TaskExecutionResult;

class CheckHandleTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/checks-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    static List<TaskExecutionResult> handle(long tableId) {
        // A fresh context per call, so results never pile up between calls; only the table id
        // varies.
        ControlCheckCtx ctx = new ControlCheckCtx(null, tableId, AccountCheckType.ALL, null);
        new CheckHandle(ctx).handle();
        return ctx.getTaskExecutionResults();
    }

    @Test
    void versionDateCheckReplacesTheTableResults() {
        // The first run's results are thrown away; the second run must still leave 3 failed rows
        // for table 1, not 6.
        handle(1);
        assertEquals(3, handle(1).size());
        try (DataSet ds = DB.queryDataSet("t", DBRoute.base,
                "SELECT COUNT(*) n FROM t_bd_accountcheckrs WHERE faccounttableid = 1 AND fresult = 'failed'", new Object[0])) {
            assertEquals(3, ds.next().getLong("n"));
        }
        // Every result for table 2 belongs to org 11.
        assertTrue(handle(2).stream().allMatch(r -> r.pair().getOrgId() == 11L));
    }

    @Test
    void missingOrgFailsWithEmptyNumber() {
        TaskExecutionResult r = handle(1).stream().filter(x -> x.pair().getOrgId() == 11L).findFirst().orElseThrow();
        assertEquals("", r.pair().getNumber());
        assertEquals("组织不存在", r.desc());
    }

    @Test
    void brokenChainFailsOncePerAccount() {
        List<String> descs = handle(1).stream().filter(x -> "A".equals(x.pair().getNumber()))
                .map(x -> x.pair().getOrgName() + ": " + x.desc()).toList();
        assertEquals(List.of("Org: 组织'Org(O10)'的'A(A)'科目版本化日期存在问题(缺少2999-12-31)",
                "Org: 组织'Org(O10)'的'A(A)'科目版本化日期存在问题（版本化日期不正确）"), descs);
    }
}
