/*
 * Fans a text job out over org and period pairs. doTaskJob first lets generateCDCTask ask the
 * statistics helper for the pairs within the org and period filters. It then builds one task per
 * pair with taskCreator and submits each to the FI_TEMP pool. Finally it blocks on every future in
 * submission order. All the tasks share one AtomicBoolean, so a failing task stops the others
 * after their current batch.
 */
package kd.fi.bd.indexing.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.indexing.cdc.StatisticDBServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.tasks.common.AbstractBaseWorkTask;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.fi.bd.threads.ThreadCategoryEnum;

/**
 * Runs one text task (by default the change-capture one) for each org and period that has vouchers,
 * within the given ids (null: all), on the FI_TEMP pool and waits for them. Its result tells whether
 * all of them succeeded.
 */
public class GLVoucherTextProcessGroupTask extends AbstractBaseWorkTask<String, String, Boolean> {
    private static final Log logger = LogFactory.getLog(GLVoucherTextProcessGroupTask.class);

    protected final Integer outputIndexRegNum;
    protected final Collection<Long> filterOrgIds;
    protected final Collection<Long> filterPeriodIds;
    /**
     * Builds a task from the index registration number and an (org, period) pair; the short
     * constructor builds a CDCGLVoucherTextProcessTask.
     */
    protected final BiFunction<Integer, PairTuple<Long, Long>, AbstractCDCProcessTask> taskCreator;
    /**
     * Handed to every task before submission, replacing that task's own flag.
     */
    protected final AtomicBoolean taskGroupCondition = new AtomicBoolean(true);

    public GLVoucherTextProcessGroupTask(String groupId, Integer outputIndexRegNum, Collection<Long> filterOrgIds,
                                         Collection<Long> filterPeriodIds) {
        this(groupId, outputIndexRegNum, filterOrgIds, filterPeriodIds,
                (regNum, orgPeriod) -> new CDCGLVoucherTextProcessTask(groupId, regNum, orgPeriod.getKey(), orgPeriod.getValue()));
    }

    public GLVoucherTextProcessGroupTask(String groupId, Integer outputIndexRegNum, Collection<Long> filterOrgIds,
                                         Collection<Long> filterPeriodIds,
                                         BiFunction<Integer, PairTuple<Long, Long>, AbstractCDCProcessTask> taskCreator) {
        super(groupId, groupId);
        this.outputIndexRegNum = outputIndexRegNum;
        this.filterOrgIds = filterOrgIds;
        this.filterPeriodIds = filterPeriodIds;
        this.taskCreator = taskCreator;
    }

    @Override
    protected Boolean doTaskJob() {
        List<Future<Long[]>> taskRefList = new ArrayList<>();
        generateCDCTask(taskRefList);
        return waitForGroupTaskCompleted(taskRefList);
    }

    protected void generateCDCTask(List<Future<Long[]>> taskRefList) {
        StatisticDBServiceHelper.getAvailableOrgPeriodGrp((org, period) -> {
            AbstractCDCProcessTask task = taskCreator.apply(outputIndexRegNum, new PairTuple<>(org, period));
            // Set before submit, so the task never runs with its own private flag.
            task.setTaskGroupCondition(taskGroupCondition);
            return taskRefList.add(FIConfigurableThreadService.getInstance().submit(ThreadCategoryEnum.FI_TEMP, task));
        }, filterOrgIds, filterPeriodIds);
    }

    /**
     * True when every task finished without error.
     */
    protected boolean waitForGroupTaskCompleted(List<Future<Long[]>> taskRefList) {
        boolean allDone = true;
        for (Future<Long[]> taskRef : taskRefList) {
            try {
                // Waits for each task in turn; a failed task is logged and the loop goes on, so
                // the remaining tasks are still awaited.
                taskRef.get();
            } catch (ExecutionException e) {
                logger.error("text task failed", e.getCause());
                allDone = false;
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns false without waiting for the remaining
                // futures.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return allDone;
    }
}
