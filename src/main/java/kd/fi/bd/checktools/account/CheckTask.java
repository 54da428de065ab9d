/*
 * Runs the account control-policy checks for every account table and then looks for rows marked
 * failed in t_bd_accountcheckrs. Both entry points run the same checks with AccountCheckType.ALL.
 * The scheduled execute(RequestContext, Map) logs an error line for each failed row. The
 * data-check execute() logs once, saves a failure result through FIDataCheckUtil and returns false
 * when any failed row exists.
 */
package kd.fi.bd.checktools.account;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.checktools.account.check.AccountCheckType;
import kd.fi.bd.checktools.account.check.CheckHandle;
import kd.fi.bd.checktools.account.check.ControlCheckCtx;

/**
 * 科目控制策略检查任务，对所有科目表执行检查并记录失败结果
 */
public class CheckTask extends AbstractTask implements FIDataCheckTask {

    private Log logger = LogFactory.getLog(CheckTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        String tenantId = RequestContext.get().getTenantId();
        String tenantName = RequestContext.get().getTenantInfo().getName();

        // A null filter loads every account table, reading only its id.
        DynamicObject[] tableObjs = BusinessDataServiceHelper.load("bd_accounttable","id", null);
        for (DynamicObject tableObj : tableObjs) {
            // Each table gets its own context and handler, so the tables are checked one after
            // another.
            ControlCheckCtx ctx = new ControlCheckCtx(null, tableObj.getLong("id"),AccountCheckType.ALL,null);
            //科目控制策略检查
            CheckHandle handle = new CheckHandle(ctx);
            handle.handle();
        }

        SqlBuilder sb  = new SqlBuilder();
        sb.append(" select forgid,forgname,faccountnumber,fresult,fdesc,ftype from t_bd_accountcheckrs where fresult='failed'");
        // The query runs on the fi route and keeps only rows whose fresult is 'failed'.
        try(DataSet dataSet = DB.queryDataSet("AccountAssistVersionControlCheckerTask", DBRoute.of("fi"), sb)){
            for (Row row : dataSet) {
                row.getLong("forgid");
                // The message carries only the tenant id and name, so each failed row adds an
                // identical line.
                logger.error("###### AccountAssistVersionControlCheckerTask acct data is repeat, please check![tenantId:" +tenantId+",tenantName:"+tenantName+ "]");
            }
        }
    }

    @Override
    public boolean execute() {
        String tenantId = RequestContext.get().getTenantId();
        boolean result = true;
        String tenantName = RequestContext.get().getTenantInfo().getName();

        DynamicObject[] tableObjs = BusinessDataServiceHelper.load("bd_accounttable","id", null);
        for (DynamicObject tableObj : tableObjs) {
            ControlCheckCtx ctx = new ControlCheckCtx(null, tableObj.getLong("id"),AccountCheckType.ALL,null);
            //科目控制策略检查
            CheckHandle handle = new CheckHandle(ctx);
            handle.handle();
        }
        SqlBuilder sb  = new SqlBuilder();
        sb.append(" select forgid,forgname,faccountnumber,fresult,fdesc,ftype from t_bd_accountcheckrs where fresult='failed'");
        try(DataSet dataSet = DB.queryDataSet("AccountAssistVersionControlCheckerTask", DBRoute.of("fi"), sb)){
            // Only the presence of a failed row matters here, so one error line and one saved
            // result are written however many rows failed.
            if(dataSet!=null && dataSet.hasNext()) {
                logger.error("###### AccountAssistVersionControlCheckerTask acct data is repeat, please check![tenantId:" +tenantId+",tenantName:"+tenantName+ "]");
                result = false;
                String checkResult = ResManager.loadKDString("科目检查工具检查出可能存在问题的科目数据", "CheckTask_0","fi-bd-common");
                // 调用全域检查引擎接口保存结果
                FIDataCheckUtil.saveResult("acctcheck","fibd",false,checkResult,"AccountAssistVersionControlCheckerTask");
            }
        }
        // result is false only when the branch above found a failed row.
        return result;
    }
}
