package kd.fi.bd.checktools.account.check;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.TaskExecutionResult;

/**
 * Context of one control check run on one account table: what to check and the failures found.
 * The first and last constructor arguments are null from every caller and are not read.
 */
public class ControlCheckCtx {

    private final long accountTableId;
    private final AccountCheckType checkType;
    private final List<TaskExecutionResult> taskExecutionResults = new ArrayList<>();

    public ControlCheckCtx(Object unused, long accountTableId, AccountCheckType checkType, Object unused2) {
        this.accountTableId = accountTableId;
        this.checkType = checkType;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public AccountCheckType getCheckType() {
        return checkType;
    }

    /**
     * The organisation (name, number) with this id, or null if there is none.
     */
    public DynamicObject getOrgById(Long orgId) {
        return QueryServiceHelper.queryOne("bos_org", "name,number", new QFilter("id", "=", orgId).toArray());
    }

    public void addTaskExecutionResult(TaskExecutionResult result) {
        taskExecutionResults.add(result);
    }

    public List<TaskExecutionResult> getTaskExecutionResults() {
        return taskExecutionResults;
    }
}
