/*
 * Tests ESTextIndexGLIntegrator. startGLVoucherTextProcessTask with type 0 registers texts for
 * every voucher of the given orgs, type 1 reads change records, and type 2 throws.
 * queryESGLVoucherIndex searches a named index page by page, and the admin methods register,
 * number, fill and clear indexes. Tasks run on FIConfigurableThreadService, so every test waits
 * for all tasks before reading results.
 */
package kd.fi.bd.indexing.integrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.sdk.fi.bd.service.cdc.CDCRecOperationTypeEnum;

class ESTextIndexGLIntegratorTest {
    private final ESTextIndexGLIntegrator gl = ESTextIndexGLIntegrator.getInstance();

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/textindex-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /**
     * One row per ownership, "period text voucher", sorted, so a text shared by two vouchers shows
     * up twice.
     */
    static List<String> texts(long org) {
        List<String> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("t", DBRoute.base, "SELECT t.fperiodid || ' ' || t.fregtext || ' ' || o.fownerrecid FROM "
                + "t_bd_regtextinfo t JOIN t_bd_regtextownership o ON o.fid = t.fid WHERE t.forgid = ? ORDER BY 1", new Object[]{org})) {
            ds.forEach(r -> rows.add(r.getString(0)));
        }
        return rows;
    }

    /**
     * Each hit gives "org period text" from its columns 1 to 3; startPage is zero-based, so 1 asks
     * for the second page.
     */
    List<String> query(String index, String text, List<Long> orgIds, int pageSize, int startPage) {
        List<String> rows = new ArrayList<>();
        gl.queryESGLVoucherIndex(index, text, orgIds, null, pageSize, 1, startPage, r -> rows.add(r[1] + " " + r[2] + " " + r[3]));
        return rows;
    }

    @Test
    void initTaskRegistersEveryVoucherOfItsOrgsAndTheIndexAnswers() throws Exception {
        gl.startGLVoucherTextProcessTask(0, "g0", gl.getGLVoucherDefaultESTextIndex_SeqNum(), List.of(61L), null);
        FIConfigurableThreadService.getInstance().waitForAllTasksDone();
        assertEquals(List.of("601 office rent 1", "601 office rent 2", "601 travel 2", "601 water bill 1", "602 travel 3"), texts(61));
        // "rent" matches only "office rent" in 61/601, and the index holds one row per text, not
        // one per voucher.
        assertEquals(List.of("61 601 office rent"), query("bd_regtextinfo", "rent", List.of(61L), 10, 0));
        // org then period descending, the second page of two
        assertEquals(List.of("61 601 water bill", "61 601 travel"), query("bd_regtextinfo", "", List.of(61L), 2, 1));
    }

    @Test
    void processTaskReadsTheChangeRecords() throws Exception {
        new CDCServiceGLIntegratorFacade().registerCDCChangedRecord(CDCRecOperationTypeEnum.Update, List.of(4L));
        gl.startGLVoucherTextProcessTask(1, "g1", gl.getGLVoucherDefaultESTextIndex_SeqNum(), List.of(62L), null);
        FIConfigurableThreadService.getInstance().waitForAllTasksDone();
        // Only voucher 4 was recorded as changed, so org 62 gets only its text.
        assertEquals(List.of("601 rent March 4"), texts(62));
    }

    @Test
    void indexAdmin() throws Exception {
        // Asked twice to show that the default index keeps number 0 rather than being renumbered.
        assertEquals(0, gl.getGLVoucherDefaultESTextIndex_SeqNum());
        assertEquals(0, gl.getGLVoucherDefaultESTextIndex_SeqNum());
        // A newly registered index gets number 1, which lookup by name returns; a name never
        // registered gives null.
        assertEquals(1, gl.registerGLVoucherDescriptionESIndex("fi", "other"));
        assertEquals(1, gl.getRegisterESIndexSeqNum("other"));
        assertNull(gl.getRegisterESIndexSeqNum("none"));
        // Pipes one row whose columns 1 to 3 are org 63, period 601 and text "x" into index 1.
        gl.addGLDescriptionDataToPipe("g", 1, List.<Object[]>of(new Object[]{9L, 63L, 601L, "x"}));
        FIConfigurableThreadService.getInstance().waitForAllTasksDone();
        assertEquals(List.of("63 601 x"), query("other", "x", null, 10, 0));
        // Clearing empties the named index, so the same query now finds nothing.
        gl.clearESIndexAllData("other");
        assertEquals(List.of(), query("other", "x", null, 10, 0));
        DB.execute(DBRoute.base, "INSERT INTO t_bd_regtextinfo VALUES (901, 63, 601, 'x'), (902, 63, 602, 'y')");
        // Only row 901 matches org 63 and period 601, so one row is deleted and row 902 in period
        // 602 stays.
        assertEquals(1, ESTextIndexGLIntegrator.deleteRegText(List.of(63L), List.of(601L)));
    }

    @Test
    void unknownTaskTypeAndUnregisteredIndexThrow() {
        // A query on an index name that was never registered throws as well.
        assertThrows(IllegalArgumentException.class, () -> gl.startGLVoucherTextProcessTask(2, "g", 0, null, null));
        assertThrows(IllegalArgumentException.class, () -> query("none", "x", null, 10, 0));
    }
}
