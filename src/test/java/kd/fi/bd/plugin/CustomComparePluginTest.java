/*
 * Tests CustomComparePlugin.getFilter, which turns a curperiod or preperiod compare row on
 * gl_voucher into a filter built from the org and book type rows beside it. For the period
 * property the result is an id-in filter on periods, and for bookeddate a filter that selects
 * vouchers by date. With no org row the accounting orgs are used. Orgs whose periods or dates
 * differ raise KDBizException with a code for each case, and an org with no period gives an empty
 * in-list.
 */
package kd.fi.bd.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.entity.filter.FilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

class CustomComparePluginTest {

    @BeforeAll
    static void load() {
        DB.execute(DBRoute.base, "RUNSCRIPT FROM 'classpath:/compare-data.sql'");
        RequestContext.set(new RequestContext("t1", "Tenant", 1L));
    }

    // The filter of a voucher list holding only the given property, for the custom compare type and the other rows.
    private static QFilter parse(String compareType, String prop, FilterRow... others) {
        // The compare row is added last to the rows and is also the row under evaluation.
        FilterRow row = new FilterRow("period", null, compareType, null, null);
        List<FilterRow> rows = new ArrayList<>(Arrays.asList(others));
        rows.add(row);
        return new CustomComparePlugin().getFilter(new FilterContantParserArgs(row, rows,
                EntityMetadataCache.getSubDataEntityType("gl_voucher", List.of(prop))));
    }

    private static FilterRow orgs(String... ids) {
        // An org row is an "in" over string ids on bos_org's id property.
        return new FilterRow("org.id", EntityMetadataCache.getDataEntityType("bos_org").getProperty("id"), "in", List.of(ids), null);
    }

    private static Set<Object> values(QFilter filter) {
        // The period filter's value is a collection; a set makes the check order-free.
        return new HashSet<>((Collection<?>) filter.getValue());
    }

    @Test
    void periodFilter() {
        // no org row: the accounting orgs 41-43 (org 44 is no accounting org)
        assertEquals(Set.of(12L, 21L), values(parse("curperiod", "period")));
        assertEquals(Set.of(11L), values(parse("preperiod", "period", orgs("41", "42"))));
        // A book type row carries its own QFilter; limiting to book type 32 changes org 41's
        // current period to 11.
        FilterRow bookType = new FilterRow("booktype.id", null, "in", null, new QFilter("booktype.id", "in", List.of(32L)));
        assertEquals(Set.of(11L), values(parse("curperiod", "period", orgs("41"), bookType)));
    }

    @Test
    void dateFilter() {
        // The date filter is checked by the vouchers it selects when run on gl_voucher.
        QFilter filter = parse("curperiod", "bookeddate", orgs("41", "43"));
        assertEquals(Set.of(82L, 83L), QueryServiceHelper.query("gl_voucher", "id", filter.toArray()).stream()
                .map(v -> v.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void errors() {
        // Mixing 41 with 44 fails for both properties, each with its own error code.
        KDBizException e = assertThrows(KDBizException.class, () -> parse("curperiod", "period", orgs("41", "44")));
        assertEquals("fi.fibd.periodNotUnique", e.getErrorCode().getCode());
        e = assertThrows(KDBizException.class, () -> parse("curperiod", "bookeddate", orgs("41", "44")));
        assertEquals("fi.fibd.dateNotUnique", e.getErrorCode().getCode());
        // An org with no period gives an empty in-list rather than an error.
        assertEquals("id in []", parse("curperiod", "period", orgs("99")).toString());
    }
}
