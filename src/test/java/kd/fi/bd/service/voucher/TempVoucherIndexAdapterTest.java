/*
 * Checks how tryGetTempIdsByVoucherQueryFilter turns a list of voucher query filters into temp
 * voucher ids wrapped in an Optional. With org, period and account filters and enough room under
 * the limit, the test expects the matching ids. A missing org filter, a missing period filter, or
 * more matches than the limit should each give an empty Optional. A zero limit should throw. The
 * data come from compare-data.sql, loaded once together with a request context for tenant t1.
 */
package kd.fi.bd.service.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

class TempVoucherIndexAdapterTest {

    private static final QFilter ORG = new QFilter("org.id", "=", 41L);

    private static final QFilter PERIOD = new QFilter("period", "in", List.of(12L));

    private static final QFilter ACCOUNT = new QFilter("entries.account", "=", 61L);

    @BeforeAll
    static void load() {
        // RUNSCRIPT is the H2 command that runs a SQL file, and the classpath: prefix reads that
        // file from the test resources.
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/compare-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    @Test
    void tempIdsOfOrgPeriodAndAccount() {
        // Two ids match and the limit is 2, so the set just fits; the same filters with limit 1
        // give empty in the next test.
        assertEquals(Optional.of(Set.of(71L, 72L)),
                TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(List.of(ORG, PERIOD, ACCOUNT), 2));
    }

    @Test
    void emptyWithoutOrgOrPeriodOrOverLimit() {
        assertEquals(Optional.empty(), TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(List.of(PERIOD, ACCOUNT), 5));
        assertEquals(Optional.empty(), TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(List.of(ORG, ACCOUNT), 5));
        // Two matches are more than a limit of 1, so the test expects an empty Optional and not a
        // cut-down set.
        assertEquals(Optional.empty(), TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(List.of(ORG, PERIOD, ACCOUNT), 1));
    }

    @Test
    void limitMustBePositive() {
        assertThrows(IllegalArgumentException.class,
                () -> TempVoucherIndexAdapter.tryGetTempIdsByVoucherQueryFilter(List.of(ORG, PERIOD), 0));
    }
}
