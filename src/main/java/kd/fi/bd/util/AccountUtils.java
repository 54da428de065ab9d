/*
 * Builds filters over bd_accountview and queries accounts of an account table for accounting
 * organisations. One path uses getAccountFilter: table, version date window, enable flag, optional
 * leaf and custom filters, plus the org's base-data filter, which is cached per thread as a Base64
 * string. The other path, queryAccountDataSet, unions globally shared accounts (ctrlstrategy 5,
 * status C) with accounts whose use-range rows in t_bd_account_u name one of the given orgs. Most
 * overloads only wrap a single org id into a one-element set or pick defaults, then delegate to
 * these two paths.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.ThreadLocals;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * 会计科目工具类集合
 */
public class AccountUtils {

    /**
     * Per-thread map from org id to the Base64-serialised base-data filter; this class only adds
     * entries and never clears it, so each org's filter is fetched at most once per thread.
     */
    private static final ThreadLocal<Map<Long, String>> ORG_FILTER_THL = ThreadLocals.create();

    private AccountUtils() {}

    /**
     * 末级科目过滤
     */
    private static final QFilter LEAF_FILTER = new QFilter("isleaf", "=", '1');

    /**
     * 加载指定核算组织使用科目表的末级科目ID集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @return 末级科目ID集合
     */
    public static List<Long> getLeafAccountIds(long orgId, long accountTableId, Date date) {
        // Passes the leaf filter as the custom filter with isOnlyLeaf false, which gives the same
        // leaf restriction.
        return getAccountIds(orgId, accountTableId, date, LEAF_FILTER);
    }

    /**
     * 加载指定核算组织使用科目表的科目ID集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param customFilter   自定义过滤条件
     * @return 科目ID集合
     */
    public static List<Long> getAccountIds(long orgId, long accountTableId, Date date, QFilter customFilter) {
        // Loads only the id field, then maps each object to its id in load order.
        return getAccountDOs(orgId, accountTableId, date, customFilter, "id").stream()
            .map(x -> x.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 加载指定核算组织使用科目表的科目ID集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param customFilter   自定义过滤条件
     * @return 科目ID集合
     */
    public static Set<Long> getAccountIdSet(long orgId, long accountTableId, Date date, QFilter customFilter) {
        return getAccountDOs(orgId, accountTableId, date, customFilter, "id").stream()
            .map(x -> x.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * 加载指定核算组织使用科目表的末级科目集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param customFilter   自定义过滤条件
     * @param fields         指定字段，为空时返回所有字段
     * @return 末级科目集合
     */
    public static List<DynamicObject> getLeafAccountDOs(long orgId, long accountTableId, Date date, QFilter customFilter, String... fields) {
        return getAccountDOs(orgId, accountTableId, date, true, customFilter, fields);
    }

    /**
     * 加载指定核算组织使用科目表的末级科目集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param fields         指定字段，为空时返回所有字段
     * @return 末级科目集合
     */
    public static List<DynamicObject> getLeafAccountDOs(long orgId, long accountTableId, Date date, String... fields) {
        return getLeafAccountDOs(orgId, accountTableId, date, null, fields);
    }

    /**
     * 加载指定核算组织使用科目表的所有科目集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param fields         指定字段，为空时返回所有字段
     * @param customFilter   自定义过滤条件
     * @return 所有科目集合
     */
    public static List<DynamicObject> getAccountDOs(long orgId, long accountTableId, Date date, QFilter customFilter, String... fields) {
        return getAccountDOs(orgId, accountTableId, date, false, customFilter, fields);
    }

    /**
     * 加载指定核算组织使用科目表的所有科目集合<br/>
     * 根据 基础数据分配规则 (参见 {@link #getBaseDataFilter}) 过滤
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param date           会计科目版本时间
     * @param isOnlyLeaf     是否只取末级
     * @param customFilter   自定义过滤条件
     * @param fields         指定字段，为空时返回所有字段
     * @return 所有科目集合
     */
    public static List<DynamicObject> getAccountDOs(long orgId, long accountTableId,
                                                    Date date,
                                                    boolean isOnlyLeaf,
                                                    QFilter customFilter,
                                                    String... fields) {
        QFilterBuilder qfBuilder = getAccountFilter(orgId, accountTableId, date, isOnlyLeaf, customFilter);

        // With no fields the whole objects come from the cache-backed loader and the map values
        // are copied into a list; otherwise only the comma-joined fields are loaded.
        if (Objects.isNull(fields) || fields.length == 0) {
            return new ArrayList<>(BusinessDataServiceHelper.loadFromCache("bd_accountview", qfBuilder.toArray()).values());
        } else {
            DynamicObject[] accountDOs = BusinessDataServiceHelper.load("bd_accountview", String.join(",", fields), qfBuilder.toArray());
            return Stream.of(accountDOs).collect(Collectors.toList());
        }
    }

    /**
     * Same filter as getAccountDOs but returned as a DataSet sorted by id, which the caller must
     * close.
     */
    public static DataSet getAccountDataSet(long orgId, long accountTableId,
                                            Date date,
                                            boolean isOnlyLeaf,
                                            QFilter customFilter,
                                            String... fields) {
        QFilterBuilder qfBuilder = getAccountFilter(orgId, accountTableId, date, isOnlyLeaf, customFilter);

        if (Objects.isNull(fields) || fields.length == 0) {
            // A query needs at least one column, so an empty field list falls back to id alone.
            fields = new String[]{"id"};
        }
        return QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview", String.join(",", fields), qfBuilder.toArray(), "id");
    }

    /**
     * Builds the standard account filter: table, version window, enabled only, optional custom and
     * leaf filters, then the org base-data filter last.
     */
    public static QFilterBuilder getAccountFilter(long orgId,
                                             long accountTableId,
                                             Date date,
                                             boolean isOnlyLeaf,
                                             QFilter customFilter) {
        QFilterBuilder qfBuilder = new QFilterBuilder();
        qfBuilder.add("accounttable", "=", Long.valueOf(accountTableId));

        // A null date means the current version, matched by the fixed end date from
        // AccountVersionUtil; a given date selects the version with startdate <= date < enddate,
        // so a date equal to one version's enddate falls into the next version.
        if (Objects.isNull(date)) {
            qfBuilder.add("enddate", "=", AccountVersionUtil.getEndDate());
        } else {
            qfBuilder.add("startdate", "<=", date);
            qfBuilder.add("enddate", ">", date);
        }
        // Unlike queryAccountDataSet, this path always requires enabled accounts.
        qfBuilder.add("enable", "=", "1");

        if (!Objects.isNull(customFilter)) {
            qfBuilder.add(customFilter);
        }

        if (isOnlyLeaf) {
            qfBuilder.add(LEAF_FILTER);
        }
        // 加入核算组织基础资料过滤
        qfBuilder.add(getBaseDataFilter(orgId));
        return qfBuilder;
    }

    /**
     * 获取核算组织基础过滤器
     *
     * @param orgId 核算组织ID
     * @return 基础过滤器 {@link QFilter}
     */
    public static QFilter getBaseDataFilter(long orgId) {
        Map<Long, String> filterMap = ORG_FILTER_THL.get();
        // The thread-local map is created lazily on the first call in each thread.
        if (filterMap == null) {
            filterMap = new HashMap<>(1);
            ORG_FILTER_THL.set(filterMap);
        }

        // Stores the serialised form and deserialises on every call, so each caller gets its own
        // QFilter instance and changing it (for example with and) cannot alter the cached entry.
        String filterStr = filterMap.computeIfAbsent(orgId, k -> SerializationUtils.serializeToBase64(
                BaseDataServiceHelper.getBaseDataFilter("bd_accountview", orgId)));
        return (QFilter) SerializationUtils.deSerializeFromBase64(filterStr);
    }

    // 会计科目ID过滤
    public static QFilter getAccountDataFilter(long orgId, long accountTableId) {
        return getAccountDataFilter(orgId, accountTableId, false);
    }

    // 会计科目ID过滤
    public static QFilter getAccountDataFilter(long orgId, long accountTableId, boolean isOnlyLeaf) {
        // Runs the id query at once and embeds the result in an in-filter; no enable or date
        // condition is applied, so all versions the org may use are included.
        return new QFilter("id", "in", queryAccountIds(orgId, accountTableId, isOnlyLeaf, null));
    }

    // 会计科目ID过滤
    public static QFilter getAccountDataFilter(Set<Long> orgIds, long accountTableId) {
        return getAccountDataFilter(orgIds, accountTableId, false);
    }

    // 会计科目ID过滤
    public static QFilter getAccountDataFilter(Set<Long> orgIds, long accountTableId, boolean isOnlyLeaf) {
        return new QFilter("id", "in", queryAccountIds(orgIds, accountTableId, isOnlyLeaf, null));
    }

    /**
     * 判断该核算组织下是否有使用范围的科目或公共使用范围的科目。
     *
     * @param orgId          核算组织ID
     * @param accountTableId 会计科目表Id
     * @param otherFilters   其他过滤条件(如不包含科目Id的业务过滤)
     * @return true 核算组织下存在使用范围的科目或公共使用范围的科目
     */
    public static boolean existUseRangeAccountByOrg(long orgId, long accountTableId, List<QFilter> otherFilters) {
        Set<Long> orgIds = new HashSet<Long>(1);
        orgIds.add(orgId);
        return existUseRangeAccountByOrg(orgIds, accountTableId, otherFilters);
    }

    /**
     * 判断该核算组织下是否有使用范围的科目或公共使用范围的科目。
     *
     * @param orgIds 核算组织ID集合
     * @param accountTableId 会计科目表Id
     * @param otherFilters   其他过滤条件(如不包含科目Id的业务过滤)
     * @return true 核算组织下存在使用范围的科目或公共使用范围的科目
     */
    public static boolean existUseRangeAccountByOrg(Set<Long> orgIds, long accountTableId, List<QFilter> otherFilters) {
        // An empty or null org set is rejected with a localised business exception instead of
        // querying without an org condition.
        if (Objects.isNull(orgIds) || orgIds.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("查询核算组织不能为空。", "AccountUtils_1",
                    "fi-bd-common"));
        }

        // First checks globally shared accounts, which need no org condition; if any exist the
        // use-range join query is skipped entirely.
        List<QFilter> globalShareFilters = new ArrayList<>(10);
        if (Objects.nonNull(otherFilters) && !otherFilters.isEmpty()) {
            globalShareFilters.addAll(otherFilters);
        }
        globalShareFilters.add(new QFilter("accounttable", "=", accountTableId));
        // 公共使用范围;
        globalShareFilters.add(new QFilter("ctrlstrategy", "=", "5"));
        globalShareFilters.add(new QFilter("status", "=", "C"));

        boolean exists = QueryServiceHelper.exists("bd_accountview",globalShareFilters.toArray(
                new QFilter[0]));
        if (exists) {
            return exists;
        }
        List<QFilter> useRangeFilters = new ArrayList<>(10);
        if (Objects.nonNull(otherFilters) && !otherFilters.isEmpty()) {
            useRangeFilters.addAll(otherFilters);
        }
        useRangeFilters.add(new QFilter("accounttable", "=", accountTableId));
        // Adds an inner join to the use-range table with one placeholder per org, binding the org
        // ids as parameters in the set's iteration order.
        useRangeFilters.add(QFilter.joinSQL("bd_accountview", "inner join t_bd_account_u u on u.fdataid=bd_accountview.fid and u.fuseorgid in "
                + QFilterBuilder.buildSQLParamHolder(orgIds.size()), orgIds.toArray()));
        return QueryServiceHelper.exists("bd_accountview", useRangeFilters.toArray(new QFilter[0]));
    }

    /**
     * 查询指定核算组织使用科目表的科目ID集合
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param filters        自定义过滤条件
     * @return 科目ID集合
     */
    public static Set<Long> queryAccountIds(long orgId, long accountTableId, List<QFilter> filters) {
        return queryAccountIds(orgId, accountTableId, false, filters);
    }

    /**
     * 查询指定核算组织使用科目表的科目ID集合
     *
     * @param orgId          核算组织ID
     * @param accountTableId 指定科目表ID
     * @param isOnlyLeaf     是否只取末级
     * @param filters    自定义过滤条件
     * @return 科目ID集合
     */
    public static Set<Long> queryAccountIds(long orgId, long accountTableId, boolean isOnlyLeaf, List<QFilter> filters) {
        Set<Long> orgIds = new HashSet<Long>(1);
        orgIds.add(orgId);
        return queryAccountIds(orgIds, accountTableId, isOnlyLeaf, filters);
    }

    /**
     * 查询指定核算组织使用科目表的科目ID集合
     *
     * @param orgIds         核算组织ID集合
     * @param accountTableId 指定科目表ID
     * @param isOnlyLeaf     是否只取末级
     * @param filters        自定义过滤条件
     * @return 科目ID集合
     */
    public static Set<Long> queryAccountIds(Set<Long> orgIds, long accountTableId, boolean isOnlyLeaf, List<QFilter> filters) {
        Set<Long> accountIds = new HashSet<>();
        // try-with-resources closes the DataSet even if reading fails; ids found in both the
        // shared and use-range parts appear once in the set.
        try (DataSet dataSet = queryAccountDataSet(orgIds, accountTableId, isOnlyLeaf, "id", filters, null)) {
            for (Row row : dataSet) {
                accountIds.add(row.getLong("id"));
            }
        }
        return accountIds;
    }

    public static DataSet queryAccountDataSet(long orgId, long accountTableId, String selectFields, List<QFilter> otherFilters) {
        Set<Long> orgIds = new HashSet<Long>(1);
        orgIds.add(orgId);
        return queryAccountDataSet(orgIds, accountTableId, false, selectFields, otherFilters, null);
    }

    public static DataSet queryAccountDataSet(long orgId,
                                              long accountTableId,
                                              String selectFields,
                                              List<QFilter> otherFilters,
                                              String orderBys) {
        Set<Long> orgIds = new HashSet<Long>(1);
        orgIds.add(orgId);
        return queryAccountDataSet(orgIds, accountTableId, false, selectFields, otherFilters, orderBys);
    }

    public static DataSet queryAccountDataSet(long orgId,
                                              long accountTableId,
                                              boolean isOnlyLeaf,
                                              String selectFields,
                                              List<QFilter> otherFilters,
                                              String orderBys) {
        Set<Long> orgIds = new HashSet<>(1);
        orgIds.add(orgId);
        return queryAccountDataSet(orgIds, accountTableId, isOnlyLeaf, selectFields, otherFilters, orderBys);
    }

    public static DataSet queryAccountDataSet(long orgId,
                                              long accountTableId,
                                              boolean isOnlyLeaf,
                                              boolean isOnlyEnable,
                                              String selectFields,
                                              List<QFilter> otherFilters,
                                              String orderBys) {
        Set<Long> orgIds = new HashSet<>(1);
        orgIds.add(orgId);
        return queryAccountDataSet(orgIds, accountTableId, isOnlyLeaf, isOnlyEnable, selectFields, otherFilters, orderBys);
    }

    public static DataSet queryAccountDataSet(Set<Long> orgIds,
                                              long accountTableId,
                                              boolean isOnlyLeaf,
                                              String selectFields,
                                              List<QFilter> otherFilters,
                                              String orderBys) {
        // These overloads pass isOnlyEnable false, so disabled accounts are included.
        return queryAccountDataSet(orgIds, accountTableId, isOnlyLeaf, false, selectFields, otherFilters, orderBys);
    }

    public static DataSet queryAccountDataSet(Set<Long> orgIds,
                                              long accountTableId,
                                              boolean isOnlyLeaf,
                                              boolean isOnlyEnable,
                                              String selectFields,
                                              List<QFilter> otherFilters,
                                              String orderBys) {

        if (Objects.isNull(orgIds) || orgIds.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("查询核算组织不能为空。", "AccountUtils_1",
                    "fi-bd-common"));
        }
        if (Objects.isNull(selectFields) || selectFields.length() == 0) {
            throw new KDBizException(ResManager.loadKDString("查询字段不能为空。", "AccountUtils_2",
                    "fi-bd-common"));
        }
        // Two separate lists are needed because each branch gets different conditions;
        // otherFilters and LEAF_FILTER are the same objects in both lists.
        List<QFilter> globalShareFilters = new ArrayList<>(10);
        List<QFilter> useRangeFilters = new ArrayList<>(10);
        if (Objects.nonNull(otherFilters) && !otherFilters.isEmpty()) {
            globalShareFilters.addAll(otherFilters);
            useRangeFilters.addAll(otherFilters);
        }

        if (isOnlyLeaf) {
            globalShareFilters.add(LEAF_FILTER);
            useRangeFilters.add(LEAF_FILTER);
        }
        if (isOnlyEnable) {
            globalShareFilters.add(new QFilter("enable", "=", "1"));
            useRangeFilters.add(new QFilter("enable", "=", "1"));
        }
        globalShareFilters.add(new QFilter("accounttable", "=", accountTableId));
        // 公共使用范围;
        globalShareFilters.add(new QFilter("ctrlstrategy", "=", "5"));
        // Only the shared branch requires status C; the use-range branch has no status condition
        // and relies on the join to restrict by org.
        globalShareFilters.add(new QFilter("status", "=", "C"));

        useRangeFilters.add(new QFilter("accounttable", "=", accountTableId));
        useRangeFilters.add(QFilter.joinSQL("bd_accountview", "inner join t_bd_account_u u on u.fdataid=bd_accountview.fid and u.fuseorgid in "
                + QFilterBuilder.buildSQLParamHolder(orgIds.size()), orgIds.toArray()));

        // Both branches select the same fields so their rows can be unioned; each branch query is
        // ordered by id.
        DataSet globalShareDataSet = QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview",
                selectFields, globalShareFilters.toArray(new QFilter[0]), "id");
        DataSet useRangeDataSet = QueryServiceHelper.queryDataSet(AccountUtils.class.getName(), "bd_accountview",
                selectFields, useRangeFilters.toArray(new QFilter[0]), "id");
        DataSet accountDataSet = globalShareDataSet.union(useRangeDataSet);

        if (StringUtils.isNotEmpty(orderBys)) {
            // orderBys is split on commas without trimming, so "number,level" gives two sort keys,
            // while "number, level" passes " level" with a leading space.
            accountDataSet = accountDataSet.orderBy(orderBys.split(","));
        }
        return accountDataSet;
    }

    /**
     * Collects master ids of accounts whose number equals any underscore-separated segment of the
     * given numbers, within the version valid at endDate.
     */
    public static Set<Long> getSuperAccMasterIds(Set<String> numbers, Long accountTableId, Date endDate) {
        Set<String> superNumbers = new HashSet<>(16);
        numbers.forEach(v -> {
            // Each number is split on "_" and every segment is added, e.g. "1001_100101" adds both
            // 1001 and 100101.
            String[] split = v.split("_");
            superNumbers.addAll(Arrays.asList(split));
        });

        // Both bounds are inclusive here, unlike getAccountFilter, so a date equal to a version's
        // enddate matches that version too.
        QFilter atFilter = new QFilter("startdate", "<=", endDate);
        atFilter.and(new QFilter("enddate", ">=", endDate));
        atFilter.and(new QFilter("accounttable", "=", accountTableId));
        atFilter.and(new QFilter("number", "in", superNumbers));

        try (DataSet dataSet = QueryServiceHelper.queryDataSet(AccountUtils.class.getName() + "#getAcctLongNumber",
                "bd_accountview",
                "masterid",
                atFilter.toArray(),
                null)) {
            // Different versions of one account share a master id, so duplicates collapse into one
            // set entry.
            Set<Long> ids = new HashSet<>(100);
            for (Row row : dataSet) {
                ids.add(row.getLong("masterid"));
            }
            return ids;
        }
    }

    /**
     * Two round trips: the org and use-range rules pick the ids first, then a plain id query loads
     * the requested fields; fields must include id because each row is keyed by getLong("id").
     */
    public static Map<Long, DynamicObject> loadAccounts(long orgId, long accttableId, boolean onlyLeaf, List<QFilter> filters, String[] fields) {
        Set<Long> ids = AccountUtils.queryAccountIds(orgId, accttableId, onlyLeaf, filters);
        QFilter fids = new QFilter("id", "in", ids);
        DynamicObjectCollection result = QueryServiceHelper.query("bd_accountview", String.join(",", fields), new QFilter[]{fids});
        // Collectors.toMap throws IllegalStateException if the query returns two rows with the
        // same id.
        return result.stream().collect(Collectors.toMap(x -> x.getLong("id"), x -> x));
    }
}
