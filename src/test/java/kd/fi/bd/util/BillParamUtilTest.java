/*
 * Checks that app numbers resolve to app ids and that bill parameters of the GL app read back as
 * typed values, with the default used when a key is absent. It also checks caching. A miss stays
 * cached after a row for that key is inserted, until removeKeyFromCache drops the key. Values are
 * kept apart by app and by filter list, so the same key can give different results for each.
 */
package kd.fi.bd.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

class BillParamUtilTest {
    /**
     * App id expected for the app number gl.
     */
    static final String GL = "GLAPP01";

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'example/accounts.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void appIdsAndTypedValues() {
        assertEquals(GL, BillParamUtil.getFIBizAppIdByNumber("gl"));
        // An unknown app number gives an empty string, not null.
        assertEquals("", BillParamUtil.getFIBizAppIdByNumber("ar"));
        // The stored maxrows value reads as 500 both as an int here and as a long on the next
        // line.
        assertEquals(500, BillParamUtil.getIntegerValue(GL, "maxrows", 0));
        assertEquals(500L, BillParamUtil.getLongValue(GL, "maxrows", 0L));
        assertEquals(new BigDecimal("0.25"), BillParamUtil.getBigDecimalValue(GL, "rate", null));
        assertTrue(BillParamUtil.getBooleanValue(GL, "strict", false));
        // The types value is expected to come back as a list of its parts.
        assertEquals(List.of("a", "b", "c"), BillParamUtil.getListValue(GL, "types", null));
    }

    @Test
    void missingValueIsCachedUntilRemoved() {
        // No late row exists yet, so the default d comes back and that miss gets cached.
        assertEquals("d", BillParamUtil.getStringValue(GL, "late", "d"));
        DB.execute(DBRoute.base, "INSERT INTO t_bas_billparameter (fcloudid, fappid, fkey, fvalue) VALUES "
                + "('83bfebc8000002ac', ?, 'late', 'v')", GL);
        // The row now exists, but the cached miss still gives the default.
        assertEquals("d", BillParamUtil.getStringValue(GL, "late", "d"));
        BillParamUtil.removeKeyFromCache("late");
        // Only after the key is dropped from the cache does the stored v come through.
        assertEquals("v", BillParamUtil.getStringValue(GL, "late", "d"));
    }

    @Test
    void valuesAreCachedPerAppAndFilter() {
        DB.execute(DBRoute.base, "INSERT INTO t_bas_billparameter (fcloudid, fappid, fkey, forg, fvalue) VALUES "
                + "('83bfebc8000002ac', 'ARAPP01', 'shared', 0, 'ar'), ('83bfebc8000002ac', ?, 'shared', 100, 'gl100')", GL);
        // GL has only an org 100 row for shared, and the org 0 row belongs to ARAPP01, so an
        // unfiltered GL read gives the default.
        assertEquals("d", BillParamUtil.getStringValue(GL, "shared", "d"));
        assertEquals("ar", BillParamUtil.getStringValue("ARAPP01", "shared", "d"));
        // With the org filter, the GL read finds gl100; the char ' ' is bound as a one-character
        // string by the DB stub.
        assertEquals("gl100", BillParamUtil.getStringValue(GL, "shared",
                List.of(new QFilter("org", "=", 100L), new QFilter("entity", "=", ' ')), "d"));
    }
}
