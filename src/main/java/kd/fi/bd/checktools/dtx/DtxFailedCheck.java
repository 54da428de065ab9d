/*
 * Looks for distributed transactions in four voucher-related business scenes that either ended in
 * status 6 or 7 or spanned more than one day between creation and last update, limited to
 * transactions created within the last seven days. The scene ids are looked up first and used to
 * narrow the transaction query. Matching scene ids are then resolved to their codes and names. A
 * failed check result listing those codes and names is then saved, and an error line with the
 * tenant is logged.
 */
package kd.fi.bd.checktools.dtx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.checktools.asstacttype.AccountingDimensionCheckTask;

/**
 * 分布式事务数据检查：查找过去一周内失败或执行时间超过一天的凭证相关分布式事务。
 */
public class DtxFailedCheck implements FIDataCheckTask {

    private final Log logger = LogFactory.getLog(AccountingDimensionCheckTask.class);
    /**
     * Scene codes whose ids limit which transactions are examined.
     */
    private static final String[] SCENES_NUMBER = {"adjust_voucher", "delete_voucher", "submit_voucher", "modify_voucher"};

    @Override
    public boolean execute() {
        DynamicObjectCollection businessScenes = QueryServiceHelper.query("bos_kdtx_scenes", String.join(",", "id")
            , new QFilter("code", "in", SCENES_NUMBER).toArray());
        List<String> scenesTxIds = businessScenes.stream().map(scenes -> scenes.getString("id"))
            .collect(Collectors.toList());

        // EXTRACT(DAY ...) takes the whole-day part of each interval, so a transaction updated 1
        // day 20 hours after creation has a value of 1 and does not match the duration condition;
        // it takes 2 days or more.
        String sql = "SELECT distinct fscenes_tx_id FROM t_cbs_dtx_transaction WHERE (EXTRACT(DAY FROM (fupdate_time - fcreate_time)) > 1 OR fstatus IN ('6', '7')) AND EXTRACT(DAY FROM( NOW() - fcreate_time)) <= 7";
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append(sql);
        // Adds an IN condition over the scene ids found above, so only transactions from the four
        // voucher scenes are counted.
        sqlBuilder.appendIn("AND fscenes_tx_id ", scenesTxIds);
        try (DataSet rows = DB.queryDataSet("kd.fi.bd.checktools.dtx.DtxFailedCheck", DBRoute.base, sqlBuilder);
             DataSet copy = rows.copy()) {
            // No matching transactions means the check passes without saving a result.
            if (copy.isEmpty()) {
                return true;
            }
            List<String> failedScenesTx = new ArrayList<>();
            for (Row row : copy) {
                failedScenesTx.add(row.getString("fscenes_tx_id"));
            }
            if (CollectionUtils.isEmpty(failedScenesTx)) {
                return true;
            }
            RequestContext requestContext = RequestContext.get();
            String tenantId = requestContext.getTenantId();
            // The query returns scene ids, which are resolved back to scene records so the report
            // can show readable codes and names.
            DynamicObjectCollection collection = QueryServiceHelper.query("bos_kdtx_scenes",
                String.join(",", "code", "name"), new QFilter("id", "in", failedScenesTx).toArray());
            // If none of the ids resolve to a scene record, the check is treated as passed.
            if (collection.size() == 0) {
                return true;
            }
            String tenantName = requestContext.getTenantInfo().getName();
            StringBuilder builder = new StringBuilder();
            // The tenant id and name are logged so the warning can be traced to a tenant.
            logger.error( "###### Distributed transactions that failed or took more than one day to execute in the past week are displayed in the scheduling task result. Please check in time! [tenantId:" + tenantId + ",tenantName:" + tenantName  + "]");
            builder.append(ResManager.loadKDString("分布式事务工具检查出过去一周内可能存在失败或者执行时间超过一天的分布式事务。 业务场景编码、名称如下：", "DtxFailedCheck_1", "fi-bd-common"));
            builder.append("\n");
            // Each scene becomes "code, name", and scenes are separated by "; " after the fixed
            // heading line.
            List<String> collect = collection.stream().map(x -> String.join(", ", x.getString("code"), x.getString("name"))).collect(Collectors.toList());
            builder.append(String.join("; ", collect));
            // The false flag marks the saved result as failed.
            FIDataCheckUtil.saveResult("DtxFailedCheck", "fibd", false, builder.toString(), "DtxFailedCheck");
            // Returning false reports the check as failed to the caller; every path where nothing
            // is found returns true.
            return false;
        }
        
    }
}
