package kd.fi.bd.indexing.cdc;

import java.util.Collection;
import java.util.function.BiPredicate;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.filter.QFilterBuilder;

public class StatisticDBServiceHelper {

    /**
     * Passes each org and period that has vouchers (within the ids given, null for all) to the
     * callback, until it returns false.
     */
    public static void getAvailableOrgPeriodGrp(BiPredicate<Long, Long> callback, Collection<Long> orgIds, Collection<Long> periodIds) {
        QFilterBuilder filters = new QFilterBuilder();
        if (orgIds != null) {
            filters.add("org", "in", orgIds);
        }
        if (periodIds != null) {
            filters.add("period", "in", periodIds);
        }
        try (DataSet ds = QueryServiceHelper.queryDataSet("fi/bd/cdc/getAvailableOrgPeriodGrp", "gl_voucher", "org, period",
                filters.toArray(), "org, period").distinct()) {
            for (Row row : ds) {
                if (!callback.test(row.getLong(0), row.getLong(1))) {
                    return;
                }
            }
        }
    }
}
