/*
 * Walks all vouchers of one org and period in ascending id batches to build their text index. This
 * is an init task of the CDC voucher text pipeline. The constructor fixes an org and period
 * filter. Each batch check and voucher query adds an "id greater than the last processed id"
 * condition to it, so progress depends on the last max source id kept in the task status.
 */
package kd.fi.bd.indexing.tasks;

import java.util.Collection;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.indexing.cdc.CDCDBServiceHelper;
import kd.fi.bd.indexing.constant.CDCTaskTypeEnum;
import kd.fi.bd.model.indexing.context.es.VoucherTextProcContext;
import kd.fi.bd.model.indexing.es.CDCTaskStatus;
import kd.fi.bd.util.filter.QFilterBuilder;

public class GLVoucherTextProcessTask extends CDCGLVoucherTextProcessTask {
    protected QFilterBuilder _fetchVoucherFilter;
    public GLVoucherTextProcessTask(String groupId, Integer outputIndexRegNum, Long orgId, Long periodId)
    {
        super(groupId, outputIndexRegNum, orgId, periodId);
        // Filters on org and period, built once and reused for every batch.
        _fetchVoucherFilter = new QFilterBuilder().add(new QFilter("org", "=", orgId))
                .add(new QFilter("period", "=", periodId));
    }

    @Override
    protected boolean isInitTask() { return true; }
    @Override
    protected int getTaskType(){ return CDCTaskTypeEnum.GL_VOUCHER_INIT.getCode(); }

    @Override
    protected boolean fetchNextBatchCDCChangedRecHist(int batchSize) {
        int timeMeterIndex = _timeCostMeter.getMeterIndexAndResetTime("fetchNextBatchCDCChangedRecHist");
        // Takes the larger of the stored last id and the context's last id for key 1, so a batch
        // already processed in this run but not yet saved is not fetched again.
        long lastMaxSrcId = Math.max(_cdc_task_status.getLast_max_srcId(), taskProcessContext.getLastMaxID(1));
        // Only an existence check: it returns true while any voucher in the org and period has a
        // higher id.
        boolean result = QueryServiceHelper.exists("gl_voucher",
                _fetchVoucherFilter.toArray(new QFilter("id", ">", lastMaxSrcId)));

        _timeCostMeter.outputTimeLog("--> fetchNextBatchCDCChangedRecHist: Filter VoucherID>{}, result={}, \tTime:{}(ms)",
                lastMaxSrcId, result,
                _timeCostMeter.getTimeCost(timeMeterIndex));

        return result;
    }

    @Override
    protected long getTaskLastCompNewMaxSrcEntryId()
    {
        // Reads the status of the ongoing CDC task for the same org and period, so the init task's
        // entry position never falls behind what CDC has already handled.
        CDCTaskStatus cdcStatus = CDCDBServiceHelper.loadCDCTaskStatus(CDCTaskTypeEnum.GL_VOUCHER_CDC.getCode(), orgId, periodId);
        if (cdcStatus == null)
            return _cdc_task_status.getLast_max_srcEntryId();
        return Math.max(cdcStatus.getLast_max_srcEntryId(), _cdc_task_status.getLast_max_srcEntryId());
    }

    @Override
    protected QFilter[] getProcessCDCChangeRecordsFilter(VoucherTextProcContext taskProcessContext,
                                                         Collection<Long> srcRecordPks) {
        // srcRecordPks is ignored; the batch is selected by id alone, above the saved last max
        // source id.
        return new QFilter[]{new QFilter("id", ">", _cdc_task_status.getLast_max_srcId())};
    }

    @Override
    protected QFilter[] getVoucherFilters(QFilterBuilder baseFilter,
                                          VoucherTextProcContext taskProcessContext,
                                          Collection<Long> srcRecordPks) {
        return baseFilter.toArray(getProcessCDCChangeRecordsFilter(taskProcessContext, srcRecordPks));
    }

}
