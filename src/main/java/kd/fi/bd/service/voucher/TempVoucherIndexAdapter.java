/*
 * Looks up temporary voucher ids through the gl_tempvoucher_index table instead of querying the
 * vouchers themselves. The caller's org, period and account conditions are copied onto the index
 * table's column names. The index is then queried for at most limit + 1 distinct rows. An empty
 * Optional tells the caller to fall back to its normal voucher query: either org or period is
 * missing, or more ids than the limit matched.
 */
package kd.fi.bd.service.voucher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * 暂存凭证索引查询因子适配
 */
public class TempVoucherIndexAdapter {

    /**
     * Builds the index-table filters from the voucher filters. The result is empty unless both an
     * org and a period condition were found.
     */
    private static Optional<List<QFilter>> tryGetIndexFiltersInVoucherFilters(List<QFilter> voucherFilters) {
        List<QFilter> filters = new ArrayList<>(3);
        // The callback returns the filter it receives unchanged. It is used only to collect
        // converted copies for the listed property names.
        QFilterBuilder.modifyFilters(voucherFilters, filter -> {
            switch (filter.getProperty()) {
                case "org":
                case "org.id":
                    // Both "org" and "org.id" map to the index column "org", keeping the original
                    // comparator and value. Period and account follow the same pattern.
                    filters.add(new QFilter("org", filter.getCP(), filter.getValue()));
                    break;
                case "period":
                case "period.id":
                    filters.add(new QFilter("period", filter.getCP(), filter.getValue()));
                    break;
                case "entries.account":
                case "entries.account.id":
                    filters.add(new QFilter("account", filter.getCP(), filter.getValue()));
                    break;
                default:
                    break;
            }
            return filter;
        }, "org", "org.id", "period", "period.id", "entries.account", "entries.account.id");

        // An account condition alone is not enough. For example, org plus account with no period
        // gives an empty result.
        if (filters.stream().noneMatch(x -> "org".equalsIgnoreCase(x.getProperty()))
                || filters.stream().noneMatch(x -> "period".equalsIgnoreCase(x.getProperty()))) {
            return Optional.empty();
        }
        return Optional.of(filters);
    }

    /**
     * 根据带有 限定条件 的过滤项列表，尝试获取在暂存索引表gl_tempvoucher_index中符合条件的暂存凭证ID列表。
     * <br/>
     * 注意确保业务方传过来的过滤项，可以适配到这张索引表以及对应的索引，否则索引将没有用武之地。
     * @param voucherFilters 业务方原始查询过滤项列表
     * @return 返回 暂存凭证ID列表 或 Optional.empty()，返回后者时，表示过滤项缺少组织或期间条件，或查询结果超过数量限制，需要走原有暂存凭证单据的过滤查询
     * @param limit 暂存凭证IDs的数量限制
     */
    public static Optional<Set<Long>> tryGetTempIdsByVoucherQueryFilter(List<QFilter> voucherFilters, int limit) {
        // The limit must be positive because one extra row beyond it is read to detect overflow.
        if (limit <= 0) {
            throw new IllegalArgumentException("Get temp voucherIds must with the limit. ");
        }
        Optional<List<QFilter>> indexFilters = tryGetIndexFiltersInVoucherFilters(voucherFilters);
        if (!indexFilters.isPresent()) {
            return Optional.empty();
        }
        try (DataSet dataSet = ORM.create().queryDataSet(TempVoucherService.class.getName(),
                "gl_tempvoucher_index", "org,period,voucherid", indexFilters.get().toArray(new QFilter[0]),
                "org,period,voucherid", limit + 1, WithDistinctable.get())) {
            Set<Long> voucherIds = new HashSet<>(limit + 1);
            // Rows are distinct by org, period and voucher id, so the same voucher id can repeat;
            // the set removes duplicates. For example, with limit 100, reading a 101st distinct id
            // stops the loop.
            while (voucherIds.size() <= limit && dataSet.hasNext()) {
                voucherIds.add(dataSet.next().getLong(2));
            }
            if (voucherIds.size() <= limit) {
                return Optional.of(voucherIds);
            }
        }
        // Reached only when the limit was exceeded.
        return Optional.empty();
    }
}
