/*
 * Finds, for each org and account pair, which kinds of business data exist from a given date
 * onward and encodes them as BizType bit flags. batchCheckAfterSpecificDate resolves the periods
 * for the date and flattens all account ids. It runs five independent checks: initial balance,
 * balance, receivable initialization, receivable initialization state and voucher entries. Each
 * check returns an org-to-account multimap, and their flags are ORed per pair into a Guava table.
 * The check methods can also be called directly; each starts by returning an empty multimap when
 * it has no account ids. Empty org or period sets are left out of the conditions, except in
 * checkVoucherHappen, which requires all three sets.
 */
package kd.fi.bd.util;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;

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

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * 科目是否发生类业务检查
 */
public class AccountBizCheckUtil {
    /**
     * Used to log how long each check and the whole batch took.
     */
    private static final Log LOG = LogFactory.getLog(AccountBizCheckUtil.class);

    /**
     * Each non-zero value is a distinct power of two, so any combination fits in one int and can
     * be tested with bitwise AND.
     */
    public enum BizType {
        NONE(0),
        BALANCE_INIT(1),
        BALANCE(2),
        RECIINIT(4),
        VOUCHER(8),
        BALANCE_LOG(16),
        RECISTATE(32),// 往来初始化状态

        ;

        private int value;

        BizType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Values with no case here, such as BALANCE_LOG, return an empty string.
         */
        public String getDesc() {
            switch (value) {
                case 0:
                    return ResManager.loadKDString("无业务发生", "BizType_0", "fi-bd-common");
                case 1:
                    return ResManager.loadKDString("余额初始化", "BizType_1", "fi-bd-common");
                case 2:
                    return ResManager.loadKDString("余额", "BizType_2", "fi-bd-common");
                case 4:
                    return ResManager.loadKDString("往来初始化", "BizType_4", "fi-bd-common");
                case 8:
                    return ResManager.loadKDString("凭证", "BizType_8", "fi-bd-common");
                case 32:
                    return ResManager.loadKDString("往来余额初始化状态", "BizType_32", "fi-bd-common");
            }
            return "";
        }

        /**
         * Only exact single values match. A combined value such as 3 (BALANCE_INIT and BALANCE)
         * throws IllegalStateException.
         */
        public static BizType getBizType(int value) {
            for (BizType e : values()) {
                if (e.value == value) return e;
            }
            throw new IllegalStateException("invalid BizType value:" + value);
        }

        /**
         * True only when every bit of type is set in value. For NONE, whose value is 0, it is
         * always true.
         */
        public static boolean containType(int value, BizType type) {
            return (value & type.value) == type.value;
        }

        /**
         * NONE is filtered out because isIn is true for it with any value. For example, value 9
         * yields BALANCE_INIT and VOUCHER.
         */
        public static Set<BizType> withTypes(int value) {
            return Arrays.stream(values()).filter(x -> BizType.NONE != x).filter(x -> x.isIn(value)).collect(Collectors.toSet());
        }

        public boolean isIn(int value) {
            return (value & this.value) == this.value;
        }
    }

    /**
     * 通用基础数据方法
     * 获取指定日期后是否发生过业务清单
     *
     * @param orgAccMap    组织-科目清单
     * @param specificDate 指定自然日，为空时使用AccountVersionUtil.getStartDate()
     * 1.余额 余额初始化
     * 2.余额 科目余额
     * 3.往来初始化 往来初始化数据及往来余额初始化状态
     * 4.科目 凭证分录
     *
     * @return table(组织+科目+位组合)
     */
    public static Table<Long, Long, Integer> batchCheckAfterSpecificDate(Map<Long, Set<Long>> orgAccMap, Date specificDate) {
        Preconditions.checkArgument(Objects.nonNull(orgAccMap));

        // A null date falls back to AccountVersionUtil.getStartDate(). The resolved date is also
        // what appears in the final log line.
        if (Objects.isNull(specificDate)) {
            specificDate = AccountVersionUtil.getStartDate();
        }
        long tick = System.currentTimeMillis();
        // These period ids are shared by every check below. checkVoucherHappen throws
        // IllegalArgumentException if the set is empty.
        Set<Long> periodIds = BDUtil.getLaterCrossPeriods(specificDate);
        Set<Long> accIds = orgAccMap.values().stream().filter(x -> Objects.nonNull(x)).flatMap(x -> x.stream()).collect(Collectors.toSet());
        // Orgs whose account sets are null or empty contribute no accounts. If no org has any
        // account, the result is an empty table and no queries run.
        if (accIds.isEmpty()) {
            return HashBasedTable.create();
        }
        // Orgs without accounts are still part of this set and so still appear in the org
        // conditions of the queries.
        Set<Long> orgs = orgAccMap.keySet();

        long balanceInitTick = System.currentTimeMillis();
        // The checks do not depend on one another. Each is timed separately so slow sources show
        // up in the log.
        Multimap<Long, Long> balanceInitData = checkBalanceInitHappen(accIds, orgs, periodIds);
        LOG.info("query_biz_happen on balance init cost: " + (System.currentTimeMillis() - balanceInitTick));
        long balanceTick = System.currentTimeMillis();
        Multimap<Long, Long> balanceData = checkBalanceHappen(orgAccMap, periodIds);
        LOG.info("query_biz_happen on balance cost: " + (System.currentTimeMillis() - balanceTick));
        long reciInitTick = System.currentTimeMillis();
        Multimap<Long, Long> reciInitData = checkReciInitHappen(accIds, orgs, periodIds);
        LOG.info("query_biz_happen on reciInit cost: " + (System.currentTimeMillis() - reciInitTick));
        long reciStateTick = System.currentTimeMillis();
        Multimap<Long, Long> reciStateData = reciStateHappen(accIds, orgs, periodIds);
        LOG.info("query_biz_happen on reciState cost: " + (System.currentTimeMillis() - reciStateTick));
        long voucherTick = System.currentTimeMillis();
        Multimap<Long, Long> voucherData = checkVoucherHappen(accIds, orgs, periodIds);
        LOG.info("query_biz_happen on voucher cost: " + (System.currentTimeMillis() - voucherTick));
        Table<Long, Long, Integer> result = HashBasedTable.create();

        for (Map.Entry<Long, Set<Long>> orgEntry : orgAccMap.entrySet()) {
            Long orgId = orgEntry.getKey();
            // A null account set is treated as empty, so that org gets no cells.
            for (Long accountId : Objects.requireNonNullElse(orgEntry.getValue(), Set.<Long>of())) {
                // Flags start at NONE and are ORed in. For example, an initial balance plus a
                // voucher entry gives 1 | 8 = 9.
                Integer bizType = BizType.NONE.getValue();
                if (balanceInitData.containsEntry(orgId, accountId)) {
                    bizType |= BizType.BALANCE_INIT.getValue();
                }
                if (balanceData.containsEntry(orgId, accountId)) {
                    bizType |= BizType.BALANCE.getValue();
                }
                if (reciInitData.containsEntry(orgId, accountId)) {
                    bizType |= BizType.RECIINIT.getValue();
                }
                if (reciStateData.containsEntry(orgId, accountId)) {
                    bizType |= BizType.RECISTATE.getValue();
                }
                if (voucherData.containsEntry(orgId, accountId)) {
                    bizType |= BizType.VOUCHER.getValue();
                }
                // Every requested pair gets a cell, holding 0 when no business was found.
                result.put(orgId, accountId, bizType);
            }
        }

        LOG.info(String.format("query_biz_happen on %s on date: %s cost: %s",
                SerializationUtils.toJsonString(orgAccMap),
                DateFormatUtils.format(specificDate, "yyyy-MM-dd"),
                System.currentTimeMillis() - tick));

        return result;
    }

    /**
     * Finds accounts with non-deleted initial balance rows. It first reads account books whose org
     * and start period match, grouping book types by org. It then queries t_gl_initbalance for the
     * given accounts limited to orgs that have books and to those book types.
     */
    public static Multimap<Long, Long> checkBalanceInitHappen(Set<Long> acctIds, Set<Long> orgIds, Set<Long> periodIds) {
        if (CollectionUtils.isEmpty(acctIds)) {
            return LinkedListMultimap.create();
        }

        List<QFilter> qfs = new ArrayList<>(8);
        if (!CollectionUtils.isEmpty(orgIds)) {
            QFilter qf = new QFilter("org", "in", orgIds);
            qfs.add(qf);
        }
        if (!CollectionUtils.isEmpty(periodIds)) {
            QFilter qperiod = new QFilter("startperiod", "in", periodIds);
            qfs.add(qperiod);
        }

        // With no org or period conditions the filter array is null, so the query is not narrowed
        // by org or period.
        DynamicObjectCollection bookColl = QueryServiceHelper.query("gl_accountbook", "org,bookstype", qfs.isEmpty() ? null : qfs.toArray(new QFilter[0]));

        Map<Long, Set<Long>> orgBooktypes = new HashMap<>(bookColl.size());
        for (DynamicObject book : bookColl) {
            orgBooktypes.computeIfAbsent(book.getLong("org"), k -> new HashSet<>()).add(book.getLong("bookstype"));
        }
        // Orgs without a matching book cannot have initial balances, so the query is skipped.
        if (orgBooktypes.isEmpty()) {
            // 不存在账簿，就没有发生
            return LinkedListMultimap.create();
        }

        StringBuilder sql = new StringBuilder(
                "select distinct faccountid,forgid,fbooktypeid from t_gl_initbalance where fisdeleted = '0' and faccountid in (");
        List<Long> params = new ArrayList<>(acctIds.size() + orgBooktypes.size());
        // One placeholder per account. The parameters are added from the same set right after, in
        // its iteration order.
        for (int i = 0; i < acctIds.size(); i++) {
            sql.append(i > 0 ? ",?" : "?");
        }
        params.addAll(acctIds);
        sql.append(") ");
        // Always true here because of the earlier return. The book types are pooled across orgs,
        // so any listed org is paired with any listed book type.
        if (!orgBooktypes.isEmpty()) {
            int i = 0;
            sql.append(" AND forgid IN (");

            Set<Long> allbooktypes = new HashSet<>(orgBooktypes.size());
            for (Map.Entry<Long, Set<Long>> orgBooktypesEntry : orgBooktypes.entrySet()) {
                sql.append(i > 0 ? ",?" : "?");
                i++;
                params.add(orgBooktypesEntry.getKey());
                allbooktypes.addAll(orgBooktypesEntry.getValue());
            }
            sql.append(")");
            i = 0;
            sql.append(" AND fbooktypeid IN (");
            for (Long booktype : allbooktypes) {
                sql.append(i > 0 ? ",?" : "?");
                i++;
                params.add(booktype);
            }
            sql.append(")");
        }

        Multimap<Long, Long> result = LinkedListMultimap.create();
        try (DataSet dataSet = DB.queryDataSet(AccountBizCheckUtil.class.getName(), DBRoute.of("gl"), sql.toString(), params.toArray())) {
            for (Row row : dataSet) {
                long orgId = row.getLong("forgid");
                long accId = row.getLong("faccountid");
                result.put(orgId, accId);
            }
        }
        return result;
    }

    /**
     * 基于t_gl_initacccurrent，关联t_gl_reci_init_state
     *
     * @param periodIds 指定期间，为空是表示不考虑期间
     */
    public static Multimap<Long, Long> checkReciInitHappen(Set<Long> acctIds, Set<Long> orgIds, Set<Long> periodIds) {
        if (CollectionUtils.isEmpty(acctIds)) {
            return LinkedListMultimap.create();
        }

        SqlBuilder sql = new SqlBuilder();
        sql.append(" SELECT b.faccountid, b.forgid FROM t_gl_initacccurrent b inner join t_gl_reci_init_state c on b.forgid=c.forgid ")
                .append(" and b.fbooktypeid=c.fbooktypeid and b.faccountid=c.faccountid WHERE ");
        // The account condition is always present; org and period conditions are appended with AND
        // only when non-empty.
        sql.appendIn(" b.faccountid ", acctIds.toArray());

        if (!CollectionUtils.isEmpty(orgIds)) {
            sql.appendIn(" AND b.forgid ", orgIds.toArray());
        }
        if (!CollectionUtils.isEmpty(periodIds)) {
            sql.appendIn(" AND c.fendinitperiod ", periodIds.toArray());
        }
        sql.append(" group by b.faccountid, b.forgid ");

        Multimap<Long, Long> result = LinkedListMultimap.create();
        try (DataSet dataSet = DB.queryDataSet(AccountBizCheckUtil.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : dataSet) {
                long orgId = row.getLong("forgid");
                long accId = row.getLong("faccountid");
                result.put(orgId, accId);
            }
        }
        return result;
    }

    /**
     * 基于t_gl_reci_init_state
     *
     * @param periodIds 指定期间，为空是表示不考虑期间
     */
    public static Multimap<Long, Long> reciStateHappen(Set<Long> acctIds, Set<Long> orgIds, Set<Long> periodIds) {
        if (CollectionUtils.isEmpty(acctIds)) {
            return LinkedListMultimap.create();
        }

        SqlBuilder sql = new SqlBuilder();
        sql.append(" SELECT faccountid, forgid FROM t_gl_reci_init_state WHERE ");
        sql.appendIn(" faccountid ", acctIds.toArray());

        if (!CollectionUtils.isEmpty(orgIds)) {
            sql.appendIn(" AND forgid ", orgIds.toArray());
        }
        if (!CollectionUtils.isEmpty(periodIds)) {
            sql.appendIn(" AND fendinitperiod ", periodIds.toArray());
        }
        sql.append(" group by faccountid, forgid ");

        Multimap<Long, Long> result = LinkedListMultimap.create();
        try (DataSet dataSet = DB.queryDataSet(AccountBizCheckUtil.class.getName(), DBRoute.of("gl"), sql)) {
            for (Row row : dataSet) {
                long orgId = row.getLong("forgid");
                long accId = row.getLong("faccountid");
                result.put(orgId, accId);
            }
        }
        return result;
    }

    /**
     * 基于t_gl_balance
     *
     * @param orgAccMap 组织-科目清单
     * @param periodIds 指定期间，为空是表示不考虑期间
     * @return org accs
     */
    public static Multimap<Long, Long> checkBalanceHappen(Map<Long, Set<Long>> orgAccMap, Set<Long> periodIds) {

        Set<Long> allAccIds = orgAccMap.values().stream().filter(x -> Objects.nonNull(x)).flatMap(x -> x.stream()).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(allAccIds)) {
            return LinkedListMultimap.create();
        }

        // 按科目主数据ID归集科目，余额表以主数据ID查询
        Map<Long, Set<Long>> masterIdAccIdsMap = new HashMap<>(8);
        QueryServiceHelper.query("bd_accountview", "id,masterid", new QFilter("id", "in", allAccIds).toArray()).stream().forEach(x -> {
            long masterId = x.getLong("masterid");
            masterIdAccIdsMap.putIfAbsent(masterId, new HashSet<>(8));
            masterIdAccIdsMap.get(masterId).add(x.getLong("id"));
        });
        // None of the account ids were found in bd_accountview, so there is nothing to query.
        if (masterIdAccIdsMap.isEmpty()) {
            return LinkedListMultimap.create();
        }

        StringBuilder sql = new StringBuilder("SELECT b.faccountid masterid, b.forgid FROM t_gl_balance b WHERE ");
        sql.append(" b.faccountid in (");
        List<Long> params = new ArrayList<>(8);
        // The placeholder count equals the number of master ids, which are added from keySet in
        // the same order.
        for (int i = 0; i < masterIdAccIdsMap.size(); i++) {
            sql.append(i > 0 ? ",?" : "?");
        }
        params.addAll(masterIdAccIdsMap.keySet());
        sql.append(") ");

        // 组织
        Set<Long> orgIds = orgAccMap.keySet();
        // Orgs come from the map keys, including orgs whose account set is null.
        if (!CollectionUtils.isEmpty(orgIds)) {
            sql.append(" AND b.forgid IN (");
            for (int i = 0; i < orgIds.size(); i++) {
                sql.append(i > 0 ? ",?" : "?");
            }
            sql.append(")");
            params.addAll(orgIds);
        }

        // 期间
        if (!CollectionUtils.isEmpty(periodIds)) {
            sql.append(" AND b.fperiodid IN (");
            for (int i = 0; i < periodIds.size(); i++) {
                if (i > 0) {
                    sql.append(",");
                }
                sql.append("?");
            }
            sql.append(")");
            params.addAll(periodIds);
        }

        Multimap<Long, Long> result = LinkedListMultimap.create();
        try (DataSet dataSet = DB.queryDataSet(AccountBizCheckUtil.class.getName(), DBRoute.of("gl"), sql.toString(), params.toArray())) {
            for (Row row : dataSet) {
                long orgId = row.getLong("forgid");
                // A row for an org not in the map gives an empty set, so it contributes nothing.
                Set<Long> ownAccIds = Objects.requireNonNullElse(orgAccMap.get(orgId), new HashSet<>(8));
                long masterId = row.getLong("masterid");
                // Copied because retainAll modifies the set, and the original is reused for other
                // orgs' rows.
                Set<Long> accIds = new HashSet<>(masterIdAccIdsMap.getOrDefault(masterId, new HashSet<>(8)));
                accIds.retainAll(ownAccIds);
                if (!CollectionUtils.isEmpty(accIds)) {
                    accIds.stream().forEach(x -> result.put(orgId, x));
                }
            }
        }
        return result;
    }

    /**
     * 基于凭证分录，科目、组织、期间均不能为空
     */
    public static Multimap<Long, Long> checkVoucherHappen(Set<Long> acctIds, Set<Long> orgIds, Set<Long> periodIds) {
        Preconditions.checkArgument(!CollectionUtils.isEmpty(acctIds));
        Preconditions.checkArgument(!CollectionUtils.isEmpty(orgIds));
        Preconditions.checkArgument(!CollectionUtils.isEmpty(periodIds));
        if (CollectionUtils.isEmpty(acctIds)) {
            return LinkedListMultimap.create();
        }

        Multimap<Long, Long> result = LinkedListMultimap.create();
        // The entry account field is aliased as "account" so the groupBy and the row reads can use
        // that name.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(AccountBizCheckUtil.class.getName(), "gl_voucher",
                "org,entries.account account",
                new QFilter[]{new QFilter("org.id", "in", orgIds), new QFilter("period.id", "in", periodIds),
                        new QFilter("entries.account.id", "in", acctIds)
                }, null)
                .groupBy(new String[]{"org", "account"}).finish()) {
            for (Row row : dataSet) {
                long orgId = row.getLong("org");
                long accId = row.getLong("account");
                result.put(orgId, accId);
            }
        }
        return result;
    }

}
