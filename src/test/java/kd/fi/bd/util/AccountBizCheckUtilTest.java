/*
 * Checks the per-account bit masks that batchCheckAfterSpecificDate builds for each org from the
 * example/accounts.sql data, read back with row(org) as an account-to-mask map. It also checks
 * that checkVoucherHappen refuses an empty period set.
 */
package kd.fi.bd.util;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class AccountBizCheckUtilTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void bitMaskPerOrgAndAccount() {
        var t = AccountBizCheckUtil.batchCheckAfterSpecificDate(Map.of(100L, Set.of(1001L, 1003L, 1004L),
                200L, Set.of(1001L, 1004L)), Date.valueOf("2023-01-01"));
        // init balance 1 + balance 2; reci init 4 + state 32; voucher 8 (+ state 32); rows of 2022 don't count
        assertEquals(Map.of(1001L, 3, 1003L, 36, 1004L, 0), t.row(100L));
        // For org 200, account 1001 = 8 is a voucher alone and 1004 = 40 = 8 + 32 adds the state
        // bit; at org 100, 1004 maps to 0, so an account that was asked for but has no hits still
        // appears.
        assertEquals(Map.of(1001L, 8, 1004L, 40), t.row(200L));
    }

    @Test
    void voucherCheckNeedsPeriods() {
        // An empty period set is expected to throw IllegalArgumentException and not to return an
        // empty result.
        assertThrows(IllegalArgumentException.class,
                () -> AccountBizCheckUtil.checkVoucherHappen(Set.of(1001L), Set.of(100L), Set.of()));
    }
}
