/*
 * Checks each account-use organization's account versions for date problems and reports findings
 * as failed results on the shared check context. process runs one pass: it reads every distinct
 * using organization, loads that organization's accounts in the context's account table, and
 * groups the rows by account number, start date and end dates. Each account number's date map is
 * then checked for two things: whether any version reaches the system end date, and whether each
 * other end date is also the start date of another version.
 */
package kd.fi.bd.checktools.account.check.service;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.bd.checktools.account.check.AbstractCheckSubscribeService;
import kd.fi.bd.checktools.account.check.ControlCheckCtx;
import kd.fi.bd.util.AccountVersionUtil;
import kd.fi.bd.util.TaskExecutionResult;
import kd.fi.bd.vo.AccountOrgPairVO;

/**
 * 科目版本化日期检查服务。
 */
public class VersionDateCheckSubscribeServiceImpl extends AbstractCheckSubscribeService {

    private Log logger = LogFactory.getLog(VersionDateCheckSubscribeServiceImpl.class);

    public VersionDateCheckSubscribeServiceImpl(ControlCheckCtx ctx) {
        super(ctx);
    }

    /**
     * Always returns true; problems are reported only through ctx.addTaskExecutionResult, not
     * through the return value.
     */
    @Override
    protected boolean process() {
        this.versionDateCheck();
        return true;
    }

    /**
     * 科目版本化取数检查
     */
    private void versionDateCheck() {
        SqlBuilder sb = new SqlBuilder();
        // Grouping by fuseorgid yields each using organization once, so each organization is
        // checked in a single pass.
        sb.append(" select fuseorgid from t_bd_accountusereg group by fuseorgid ");
        try(DataSet dataSet = DB.queryDataSet("RelationIncompleteCheckSubscribeServiceImpl", DB_ROUTE, sb)) {
            for (Row row : dataSet) {
               // 逐个使用组织检查
               versionDateCheckByOrg(row.getLong("fuseorgid"));
            }
        }
    }

    /**
     * 按组织检查科目版本化日期
     *
     * @param fuseorgid 科目使用组织
     */
    private void versionDateCheckByOrg(Long fuseorgid) {
        // 组织
        DynamicObject bosOrg = ctx.getOrgById(fuseorgid);
        // An organization id that the context cannot resolve gets one failed result with an empty
        // account number, and its accounts are not queried.
        if (null == bosOrg) {
            AccountOrgPairVO accountOrgPairVO = new AccountOrgPairVO("", fuseorgid);
            ctx.addTaskExecutionResult(TaskExecutionResult.failed(accountOrgPairVO, ResManager.loadKDString("组织不存在", "RelationIncompleteChecksServiceImpl_2", "fi-bd-formplugin"),
                ResManager.loadKDString("组织不存在", "RelationIncompleteChecksServiceImpl_2", "fi-bd-formplugin")));
            return;
        }
        // 查询出当前组织下的所有科目
        SqlBuilder sb = new SqlBuilder();
        sb.append(" select a.fnumber, a.fstartdate, a.fenddate  ");
        sb.append(" from T_BD_ACCOUNT_u as u ");
        sb.append(" inner join t_bd_account as a on u.fdataid=a.fid ");
        sb.append(" where u.fuseorgid = ? ", fuseorgid);
        sb.append(" and a.faccounttableid = ? ", this.ctx.getAccountTableId());

        // Maps account number to start date to the set of end dates; for example, rows (1001,
        // Jan-2020, Jan-2022) and (1001, Jan-2022, end date) give {1001: {Jan-2020: [Jan-2022],
        // Jan-2022: [end date]}}.
        Map<String, Map<Date, Set<Date>>> accountDate = new HashMap<>(16);

        try(DataSet dataSet = DB.queryDataSet("RelationIncompleteCheckSubscribeServiceImpl", DB_ROUTE, sb)) {
            for (Row row : dataSet) {
                // Duplicate rows collapse because the inner level is a set, so repeated identical
                // versions are reported no more than once.
                accountDate.computeIfAbsent(row.getString("fnumber"), key -> new HashMap<>(10))
                    .computeIfAbsent(row.getDate("fstartdate"), key -> new HashSet<>(8))
                    .add(row.getDate("fenddate"));
            }
        }

        // 判断版本化日期是否存在问题
        for (Map.Entry<String, Map<Date, Set<Date>>> entry : accountDate.entrySet()) {
            // Each account number is judged only against its own versions; accounts do not affect
            // one another.
            checkAccountVersionDates(fuseorgid, bosOrg, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Reports at most one missing-end-date failure and at most one incorrect-date failure for the
     * given account number.
     */
    private void checkAccountVersionDates(Long fuseorgid, DynamicObject bosOrg, String fnumber, Map<Date, Set<Date>> dateMap) {

        // 科目2999-12-31是否存在
        boolean isMaxDate = dateMap.entrySet().stream().anyMatch(entry -> entry.getValue().contains(AccountVersionUtil.getEndDate()));
        // This branch does not return, so the continuity loop below still runs and one account can
        // produce two failed results.
        if (!isMaxDate) {
            String resultTip = String.format(ResManager.loadKDString("组织'%1$s'的'%2$s'科目版本化日期存在问题(缺少2999-12-31)", "VersionDateChecksServiceImpl_1",
                "fi-bd-formplugin"), bosOrg.getString("name") + "(" + bosOrg.getString("number") + ")", fnumber + "(" + fnumber + ")");
            AccountOrgPairVO accountOrgPairVO = new AccountOrgPairVO(fnumber, fuseorgid);
            accountOrgPairVO.setOrgName(bosOrg.getString("name"));
            this.ctx.addTaskExecutionResult(
                TaskExecutionResult.failed(accountOrgPairVO, resultTip,
                    ResManager.loadKDString("科目版本化日期", "VersionDateChecksServiceImpl_3", "fi-bd-formplugin")));
        }

        for (Map.Entry<Date, Set<Date>> dateEntry : dateMap.entrySet()) {
            Set<Date> fenddateSet = dateEntry.getValue();
            if (CollectionUtils.isEmpty(fenddateSet)) {
                continue;
            }
            // 是否包含版本化日期
            for (Date fenddate : fenddateSet) {
                // An end date is accepted if it is the system end date or if another version
                // starts on it; for example, an end of Jan-2022 passes when a Jan-2022 start
                // exists, while an end of Jun-2021 with no Jun-2021 start fails.
                if (fenddate.compareTo(AccountVersionUtil.getEndDate()) == 0
                    || dateMap.containsKey(fenddate)) {
                    continue;
                }
                String resultTip = String.format(ResManager.loadKDString("组织'%1$s'的'%2$s'科目版本化日期存在问题（版本化日期不正确）", "VersionDateChecksServiceImpl_2",
                    "fi-bd-formplugin"), bosOrg.getString("name") + "(" + bosOrg.getString("number") + ")", fnumber + "(" + fnumber + ")");
                AccountOrgPairVO accountOrgPairVO = new AccountOrgPairVO(fnumber, fuseorgid);
                accountOrgPairVO.setOrgName(bosOrg.getString("name"));
                this.ctx.addTaskExecutionResult(
                    TaskExecutionResult.failed(accountOrgPairVO, resultTip,
                        ResManager.loadKDString("科目版本化日期", "VersionDateChecksServiceImpl_3", "fi-bd-formplugin")));
                // Returning after the first bad end date keeps the result list to one
                // incorrect-date entry per account.
                return;
            }
        }
    }

}
