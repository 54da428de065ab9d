package kd.fi.bd.indexing.tasks;

import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.indexing.es.CDCTaskStatus;
import kd.fi.bd.tasks.common.AbstractBaseWorkTask;
import kd.fi.bd.util.timemeter.TimeCostMeter;

/**
 * A task that brings the text index of one org and period up to date, batch by batch, from its stored
 * progress. Its result is {org, period, vouchers handled}.
 */
public abstract class AbstractCDCProcessTask extends AbstractBaseWorkTask<String, String, Long[]> {
    private static final Log logger = LogFactory.getLog(AbstractCDCProcessTask.class);

    protected final Integer outputIndexRegNum;
    protected final Long orgId;
    protected final Long periodId;
    protected final TimeCostMeter _timeCostMeter = TimeCostMeter.create(true, (template, params) -> logger.info(template, params));
    protected CDCTaskStatus _cdc_task_status;
    /**
     * Shared by the tasks of a group: cleared when one of them fails, so the others stop after their
     * current batch.
     */
    protected AtomicBoolean taskGroupCondition = new AtomicBoolean(true);

    protected AbstractCDCProcessTask(String groupId, Integer outputIndexRegNum, Long orgId, Long periodId) {
        super(groupId + "/" + orgId + "/" + periodId, groupId);
        this.outputIndexRegNum = outputIndexRegNum;
        this.orgId = orgId;
        this.periodId = periodId;
    }

    public void setTaskGroupCondition(AtomicBoolean taskGroupCondition) {
        this.taskGroupCondition = taskGroupCondition;
    }
}
