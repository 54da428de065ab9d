/*
 * Tests BudgetAccountingService on the budget script. appendBudgetEntriesFromEntryIds takes entry
 * ids, a book id and a third id and appends mapped budget rows to the owning vouchers in
 * t_gl_voucherentry, and appendBudgetEntriesFromVoucherDyn adds them to a loaded voucher. A book
 * without mapping changes nothing, a failed save keeps the voucher's rows as they were, a null
 * book or a zero third id throws even with no entries, and the loaded voucher's entries are
 * checked in order.
 */
package kd.fi.bd.service.budgetaccounting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class BudgetAccountingServiceImplTest {
    private final BudgetAccountingService service = BudgetAccountingService.get();

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/budget-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /** "seq:account:dc:debitlocal:description" of the voucher's rows in the table. */
    private static List<String> rows(long voucherId) {
        List<String> res = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("test", DBRoute.base, "SELECT fseq, faccountid, fentrydc, fdebitlocal, fedescription"
                + " FROM t_gl_voucherentry WHERE fid = ? ORDER BY fseq", new Object[]{voucherId})) {
            for (Row r : ds) {
                // debitlocal is cut to an int, so fractions drop out of the comparison.
                res.add(r.getLong(0) + ":" + r.getLong(1) + ":" + r.getString(2) + ":" + r.getBigDecimal("fdebitlocal").intValue() + ":" + r.getString(4));
            }
        }
        return res;
    }

    @Test
    void appendsMappedEntriesToTheirVouchers() {
        service.appendBudgetEntriesFromEntryIds(List.of(11L, 12L), 10L, 202401L);
        // Rows 1 and 2 keep their seq, and the budget row follows as seq 3, with account 2001 and
        // the fee row's direction, amount and text.
        assertEquals(List.of("1:1001:1:100:fee", "2:1002:-1:0:pay", "3:2001:1:100:fee"), rows(1));
    }

    @Test
    void bookWithoutMappingSavesNothing() {
        // Captured first, so the check holds whatever earlier tests appended.
        List<String> before = rows(1);
        service.appendBudgetEntriesFromEntryIds(List.of(11L), 20L, 202401L);
        assertEquals(before, rows(1));
    }

    @Test
    void failedSaveRollsBack() {
        // The check constraint makes saving a row with account 2003 fail; it is dropped in finally
        // so later tests can write that account.
        DB.execute(DBRoute.base, "ALTER TABLE t_gl_voucherentry ADD CONSTRAINT ck_budget CHECK (faccountid <> 2003)");
        try {
            assertThrows(RuntimeException.class, () -> service.appendBudgetEntriesFromEntryIds(List.of(21L, 22L), 10L, 202401L));
        } finally {
            DB.execute(DBRoute.base, "ALTER TABLE t_gl_voucherentry DROP CONSTRAINT ck_budget");
        }
        // Voucher 2 still has its 3 rows, so nothing of the failed append was kept.
        assertEquals(3, rows(2).size());
    }

    @Test
    void badIdsThrowEvenWithoutEntries() {
        assertThrows(IllegalArgumentException.class, () -> service.appendBudgetEntriesFromEntryIds(Collections.emptyList(), null, 1L));
        assertThrows(IllegalArgumentException.class, () -> service.appendBudgetEntriesFromEntryIds(Collections.emptyList(), 10L, 0L));
    }

    @Test
    void insertsBudgetRowsAfterLastAccountRow() throws Exception {
        DynamicObject voucher = BusinessDataServiceHelper.loadSingle(2L, "gl_voucher");
        service.appendBudgetEntriesFromVoucherDyn(voucher);
        DynamicObjectCollection entries = voucher.getDynamicObjectCollection("entries");
        List<Long> accounts = new ArrayList<>();
        entries.forEach(e -> accounts.add(e.getLong("account_id")));
        assertEquals(List.of(1001L, 1003L, 2001L, 2003L, 0L), accounts);
        DynamicObject budget = entries.get(2);
        assertEquals("8001", budget.getDynamicObject("account").getString("number"));
        // compareTo ignores scale, so 50 and 50.00 compare equal.
        assertEquals(0, new BigDecimal(50).compareTo(budget.getBigDecimal("debitlocal")));
        // The budget entry's type has no businessnum property, so the check is on the property
        // set, not on a value.
        assertFalse(budget.getDataEntityType().getProperties().containsKey("businessnum"));
    }
}
