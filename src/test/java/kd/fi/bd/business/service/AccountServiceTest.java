/*
 * Checks AccountService.isPersonalized on the accounts script: 1001 is personalized because its
 * master copy in the same table was created by another org, while 1004 and 9 are not.
 */
package kd.fi.bd.business.service;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class AccountServiceTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void personalizedOnlyWithAnotherOrgsVersion() {
        // 1006 is 1001's master in table 1 created by org 200; 1005 is by the same org
        assertTrue(AccountService.isPersonalized(1001L));
        // Per the note above, 1005 shares 1001's creating org, so only a version from a different
        // org counts.
        assertFalse(AccountService.isPersonalized(1004L));
        assertFalse(AccountService.isPersonalized(9L));
    }
}
