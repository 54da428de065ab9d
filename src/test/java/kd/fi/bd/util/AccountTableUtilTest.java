/*
 * Checks account table lookups over example/accounts.sql. It covers loading tables by id with only
 * the fields asked for, finding which of the given tables are in use, turning a table's
 * comassistentry rows into CommonAssist values, and the license flag. The tenant t1 request
 * context is set once before the test runs.
 */
package kd.fi.bd.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.vo.CommonAssist;

class AccountTableUtilTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void tablesUsedTablesAndCommonAssists() {
        var tables = AccountTableUtil.getAccountTableFromDB(Set.of(1L, 2L, 9L), "number");
        // Id 9 has no row, so only the ids that were found become map keys.
        assertEquals(Set.of(1L, 2L), tables.keySet());
        assertEquals("T01", tables.get(1L).getString("number"));
        // Of tables 1 and 2, only table 1 is expected to count as used.
        assertEquals(Set.of(1L), AccountTableUtil.getUsedAccountTableId(Set.of(1L, 2L)));
        // Entry rows become CommonAssist values in entry order, named comassist0 and comassist1;
        // the second row is expected to carry the entity bos_assistantdata_detail-300 together
        // with 300.
        assertEquals(List.of(
                new CommonAssist("comassist0", 1, "CA01", "Account", "1", "bd_accountview", 0, true, false),
                new CommonAssist("comassist1", 2, "CA02", "Region", "2", "bos_assistantdata_detail-300", 300, false, true)),
                AccountTableUtil.createCommonAssist(BusinessDataServiceHelper.loadSingle(1L, "bd_accounttable")
                        .getDynamicObjectCollection("comassistentry")));
        assertFalse(AccountTableUtil.getHasLicense());
    }
}
