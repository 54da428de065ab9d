/*
 * Checks account queries by org, account table and date over example/accounts.sql. The tests cover
 * id lists and sets, leaf accounts, data objects and DataSets, raw filters, use-range checks, and
 * master ids found from account numbers. Orgs 100 and 200 see different accounts because of the
 * shared and org-assigned rows in the data. Empty org sets and empty field lists are expected to
 * throw KDBizException.
 */
package kd.fi.bd.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class AccountUtilsTest {
    /**
     * Effective date passed to the dated lookups.
     */
    static final Date D = Date.valueOf("2022-06-01");

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    /**
     * Drains a DataSet into a sorted set of its id column, and try-with-resources closes the
     * DataSet even when reading fails; a null id would throw, because a TreeSet in natural order
     * does not accept null.
     */
    static Set<Long> ids(DataSet ds) {
        Set<Long> ids = new TreeSet<>();
        try (ds) {
            ds.forEach(r -> ids.add(r.getLong("id")));
        }
        return ids;
    }

    @Test
    void accountsOfOrgTableAndDate() {
        // current versions: shared ones and 1004 used by org 200; 1006 unassigned, 1007 disabled
        assertEquals(Set.of(1001L, 1002L, 1003L, 1004L), new HashSet<>(AccountUtils.getAccountIds(200, 1, null, null)));
        // Org 100 gets the shared accounts without 1004, which belongs only to org 200.
        assertEquals(Set.of(1001L, 1002L, 1003L), AccountUtils.getAccountIdSet(100, 1, null, null));
        // The list is sorted before comparing, so the check does not depend on the order the ids
        // come back in.
        assertEquals(List.of(1003L, 1004L, 1005L), AccountUtils.getLeafAccountIds(200, 1, D).stream().sorted().toList());
        // These numbers match the leaf ids above through the rows read in the next test: 1005 has
        // number 1001, 1003 has 100201 and 1004 has 6001.
        assertEquals(Set.of("1001", "100201", "6001"), AccountUtils.getLeafAccountDOs(200, 1, D, "number").stream()
                .map(d -> d.getString("number")).collect(Collectors.toSet()));
        // The extra QFilter narrows the result to number 1002, and get(0) takes the first match,
        // which should be named Bank.
        assertEquals("Bank", AccountUtils.getAccountDOs(100, 1, D, new QFilter("number", "=", "1002")).get(0).getString("name"));
        // With the false flag, org 100 at date D is expected to give 1002, 1003 and 1005; the
        // helper closes the DataSet after reading it.
        assertEquals(Set.of(1002L, 1003L, 1005L), ids(AccountUtils.getAccountDataSet(100, 1, D, false, null)));
        // The org-only base data filter is applied straight to bd_accountview, and it also returns
        // 1007 and 2001, which the dated calls above leave out.
        assertEquals(Set.of(1001L, 1002L, 1003L, 1005L, 1007L, 2001L), QueryServiceHelper.query("bd_accountview", "id",
                AccountUtils.getBaseDataFilter(100).toArray()).stream().map(d -> d.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void sharedAndUsedAccounts() {
        // Compared with the org-only filter above, 2001 is no longer in the set once account table
        // 1 is given.
        assertEquals(Set.of(1001L, 1002L, 1003L, 1005L, 1007L), AccountUtils.getAccountDataFilter(100, 1).getValue());
        // The map is keyed by account id, and only the id and number fields are loaded.
        assertEquals(Set.of(1001L, 1003L, 1004L, 1005L, 1007L), AccountUtils.loadAccounts(200, 1, true, null,
                new String[]{"id", "number"}).keySet());
        List<String> rows = new java.util.ArrayList<>();
        // Rows are ordered by number and then id, so the two rows numbered 1001 come out as 1001
        // before 1005.
        try (DataSet ds = AccountUtils.queryAccountDataSet(200, 1, true, true, "id,number", null, "number,id")) {
            ds.forEach(r -> rows.add(r.getLong("id") + ":" + r.getString("number")));
        }
        assertEquals(List.of("1001:1001", "1005:1001", "1003:100201", "1004:6001"), rows);
        // With no extra filter, org 100 has some account in the use range of table 2.
        assertTrue(AccountUtils.existUseRangeAccountByOrg(100, 2, null));
        List<QFilter> revenue = List.of(new QFilter("number", "=", "6001"));
        // Only account 1004 has number 6001, and it is used by org 200, so the same filter gives
        // true for org 200 and false for org 100.
        assertTrue(AccountUtils.existUseRangeAccountByOrg(200, 1, revenue));
        assertFalse(AccountUtils.existUseRangeAccountByOrg(100, 1, revenue));
        // The expected ids match the numbers in the keys: 1002 and 100201 lead to 1002 and 1003,
        // and 1001 leads to 1001.
        assertEquals(Set.of(1001L, 1002L, 1003L), AccountUtils.getSuperAccMasterIds(Set.of("1002_100201", "1001"), 1L,
                Date.valueOf("2023-01-01")));
    }

    @Test
    void noOrgOrNoFieldsThrow() {
        assertThrows(KDBizException.class, () -> AccountUtils.queryAccountDataSet(Collections.emptySet(), 1, false, "id", null, null));
        assertThrows(KDBizException.class, () -> AccountUtils.queryAccountDataSet(100, 1, "", null));
        assertThrows(KDBizException.class, () -> AccountUtils.existUseRangeAccountByOrg(Collections.emptySet(), 1, null));
    }
}
