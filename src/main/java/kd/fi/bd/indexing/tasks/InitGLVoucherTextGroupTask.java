/*
 * Starts one GLVoucherTextProcessTask for each available org and period pair. Pairs can be
 * narrowed by optional org and period id lists. Each task is submitted to the FI_TEMP thread pool,
 * and its future is collected in the caller's list. The group then waits for all of them.
 */
package kd.fi.bd.indexing.tasks;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.indexing.cdc.StatisticDBServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.fi.bd.threads.ThreadCategoryEnum;

public class InitGLVoucherTextGroupTask extends GLVoucherTextProcessGroupTask {
    private static final Log logger = LogFactory.getLog(InitGLVoucherTextGroupTask.class);

    public InitGLVoucherTextGroupTask(String groupId, Integer outputIndexRegNum, Collection<Long> filterOrgIds,
                                      Collection<Long> filterPeriodIds)
    {
        // The creator lambda turns each org and period pair into a process task with the group's
        // id and register number.
        super(groupId, outputIndexRegNum, filterOrgIds, filterPeriodIds,
                (regNum, orgPeriod) -> new GLVoucherTextProcessTask(groupId, regNum, orgPeriod.getKey(), orgPeriod.getValue()));
    }

    public InitGLVoucherTextGroupTask(String groupId, Integer outputIndexRegNum)
    {
        // Passes null for both filter lists.
        this(groupId, outputIndexRegNum, null, null);
    }

    @Override
    protected void generateCDCTask(List<Future<Long[]>> taskRefList)
    {
        StatisticDBServiceHelper.getAvailableOrgPeriodGrp((org, period) -> {
            logger.info("Start Init GLVoucherTextProcessTask for org={}, period={}", org, period );

            // taskCreator is the lambda given in the constructor. The shared group condition is
            // set on each task before it is submitted.
            AbstractCDCProcessTask task = taskCreator.apply(outputIndexRegNum, new PairTuple<>(org, period));
            task.setTaskGroupCondition( taskGroupCondition );

            return taskRefList.add(FIConfigurableThreadService.getInstance().submit(ThreadCategoryEnum.FI_TEMP, task ) );
        }, filterOrgIds, filterPeriodIds);
    }

    @Override
    protected boolean waitForGroupTaskCompleted(List<Future<Long[]>> taskRefList)
    {
        // The parent's wait result is discarded, and this override always returns false.
        super.waitForGroupTaskCompleted(taskRefList);
        return false;
    }
}
