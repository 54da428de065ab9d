/*
 * Brings the full-text index of one org and period up to date from change records. doTaskJob loads
 * the stored progress and then loops: it reads up to 1000 change records after the last
 * change-record id, loads the matching vouchers of that org and period, registers their trimmed
 * entry descriptions, and queues the texts that registration returns to the index pipe. After each
 * batch the larger ids are saved, so a rerun resumes after the last saved batch. The loop ends
 * when a batch reads no records or the shared group flag is cleared; a failure clears that flag
 * for the other tasks of the group and rethrows.
 */
package kd.fi.bd.indexing.tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.indexing.cdc.CDCDBServiceHelper;
import kd.fi.bd.indexing.cdc.RegTextDBServiceHelper;
import kd.fi.bd.indexing.constant.CDCConstant;
import kd.fi.bd.indexing.constant.CDCTaskTypeEnum;
import kd.fi.bd.indexing.integrator.ESTextIndexGLIntegrator;
import kd.fi.bd.model.indexing.context.es.VoucherTextProcContext;
import kd.fi.bd.model.indexing.es.CDCTaskStatus;
import kd.fi.bd.util.filter.QFilterBuilder;

/**
 * Reads the change records of one org and period after the stored progress, registers the entry
 * descriptions of their vouchers, sends the new texts to the full-text index and stores the progress.
 */
public class CDCGLVoucherTextProcessTask extends AbstractCDCProcessTask {
    private static final Log logger = LogFactory.getLog(CDCGLVoucherTextProcessTask.class);

    /**
     * Keeps the largest ids read and the current batch's voucher ids across the rounds of one run;
     * it is not stored, so a new task instance starts from the stored status alone.
     */
    protected final VoucherTextProcContext taskProcessContext = new VoucherTextProcContext();

    public CDCGLVoucherTextProcessTask(String groupId, Integer outputIndexRegNum, Long orgId, Long periodId) {
        super(groupId, outputIndexRegNum, orgId, periodId);
    }

    protected boolean isInitTask() {
        return false;
    }

    /**
     * The code under which this task's progress is loaded and saved; a subclass returning another
     * code keeps separate progress.
     */
    protected int getTaskType() {
        return CDCTaskTypeEnum.GL_VOUCHER_CDC.getCode();
    }

    @Override
    protected Long[] doTaskJob() {
        CDCTaskStatus stored = CDCDBServiceHelper.loadCDCTaskStatus(getTaskType(), orgId, periodId);
        // With no stored progress both ids start at 0, so the first batch reads the change records
        // with the lowest ids above 0.
        _cdc_task_status = stored == null ? new CDCTaskStatus(0L, 0L) : stored;
        QFilterBuilder baseFilter = new QFilterBuilder().add(new QFilter("org", "=", orgId)).add(new QFilter("period", "=", periodId));
        long voucherCnt = 0;
        try {
            // The flag is checked before each batch, so a failure in another task of the group
            // stops this one only after its current batch has been saved.
            while (taskGroupCondition.get() && fetchNextBatchCDCChangedRecHist(CDCConstant.CDC_Batch_Size)) {
                voucherCnt += processVouchers(getVoucherFilters(baseFilter, taskProcessContext, taskProcessContext.getSrcRecordPks()));
                // Progress is saved only after the batch's vouchers are processed; a failure
                // before this point leaves the stored ids at the previous batch, so that batch is
                // read again on rerun. The voucher-id progress keeps the stored value while the
                // context value is still 0.
                _cdc_task_status.setLast_max_srcId(Math.max(_cdc_task_status.getLast_max_srcId(), taskProcessContext.getLastMaxID(1)));
                _cdc_task_status.setLast_max_srcEntryId(getTaskLastCompNewMaxSrcEntryId());
                CDCDBServiceHelper.saveCDCTaskStatus(getTaskType(), orgId, periodId, _cdc_task_status);
            }
        } catch (RuntimeException e) {
            // Clears the shared flag before rethrowing, so the sibling tasks stop at their next
            // loop check.
            taskGroupCondition.set(false);
            throw e;
        }
        logger.info("{} text task org={} period={}: {} vouchers", isInitTask() ? "Init" : "CDC", orgId, periodId, voucherCnt);
        return new Long[]{orgId, periodId, voucherCnt};
    }

    /**
     * Reads the next batch of change records: their voucher ids become the context's batch.
     */
    protected boolean fetchNextBatchCDCChangedRecHist(int batchSize) {
        // Starts after the larger of the stored change-record id and the largest one read in this
        // run; e.g. stored 500 with nothing read gives fid > 500, and after a batch ending at fid
        // 1500 the next batch reads fid > 1500.
        long lastMaxRecId = Math.max(_cdc_task_status.getLast_max_srcEntryId(), taskProcessContext.getLastMaxID(0));
        Collection<Long> srcRecordPks = taskProcessContext.getSrcRecordPks();
        // The batch list is reused, so it is cleared first; an empty read then makes the method
        // return false and ends the loop in doTaskJob.
        srcRecordPks.clear();
        try (DataSet ds = DB.queryDataSet("fi/bd/cdc/fetchNextBatchCDCChangedRecHist", DBRoute.base,
                "SELECT fid, fsrcid FROM t_bd_cdcchangerec WHERE forgid = ? AND fperiodid = ? AND fid > ? ORDER BY fid LIMIT ?",
                new Object[]{orgId, periodId, lastMaxRecId, batchSize})) {
            for (Row row : ds) {
                // Rows come in fid order, so the last one leaves the largest id; srcRecordPks is a
                // list, so a voucher changed several times appears more than once.
                taskProcessContext.updateLastMaxID(0, row.getLong(0));
                srcRecordPks.add(row.getLong(1));
            }
        }
        return !srcRecordPks.isEmpty();
    }

    /**
     * The change-record progress to store: the larger of the stored one and the one read.
     */
    protected long getTaskLastCompNewMaxSrcEntryId() {
        return Math.max(_cdc_task_status.getLast_max_srcEntryId(), taskProcessContext.getLastMaxID(0));
    }

    protected QFilter[] getProcessCDCChangeRecordsFilter(VoucherTextProcContext taskProcessContext, Collection<Long> srcRecordPks) {
        // The batch's voucher ids become an id filter; a subclass can override this to select
        // vouchers another way.
        return new QFilter[]{new QFilter("id", "in", srcRecordPks)};
    }

    protected QFilter[] getVoucherFilters(QFilterBuilder baseFilter, VoucherTextProcContext taskProcessContext, Collection<Long> srcRecordPks) {
        return baseFilter.toArray(getProcessCDCChangeRecordsFilter(taskProcessContext, srcRecordPks));
    }

    /**
     * Registers the texts of the first batch of vouchers (by id) that pass the filters; returns how many.
     */
    protected int processVouchers(QFilter[] voucherFilters) {
        List<Long> voucherIds = new ArrayList<>();
        // Reads voucher ids ordered by id and capped at CDC_Batch_Size.
        try (DataSet ds = ORM.create().queryDataSet("fi/bd/cdc/processVouchers", "gl_voucher", "id", voucherFilters, "id", CDCConstant.CDC_Batch_Size)) {
            for (Row row : ds) {
                voucherIds.add(row.getLong(0));
            }
        }
        if (voucherIds.isEmpty()) {
            return 0;
        }
        // Rows are ordered by id, so the last one is the largest; it feeds the stored source-id
        // progress.
        taskProcessContext.updateLastMaxID(1, voucherIds.get(voucherIds.size() - 1));
        Map<Long, Set<String>> voucherTexts = new LinkedHashMap<>();
        try (DataSet ds = ORM.create().queryDataSet("fi/bd/cdc/processVouchers", "gl_voucher", "id, entries.edescription",
                new QFilter("id", "in", voucherIds).toArray(), null)) {
            for (Row row : ds) {
                // Every voucher gets an entry, so a voucher whose descriptions are all blank still
                // maps to an empty set.
                Set<String> texts = voucherTexts.computeIfAbsent(row.getLong(0), id -> new LinkedHashSet<>());
                String text = row.getString(1);
                // Null and blank descriptions are dropped; the set keeps each trimmed text once
                // per voucher, in first-seen order.
                if (text != null && !text.trim().isEmpty()) {
                    texts.add(text.trim());
                }
            }
        }
        // Only the rows that registration returns are queued for the index; if it returns none,
        // nothing is sent.
        List<Object[]> newTexts = RegTextDBServiceHelper.registerRegText(orgId, periodId, voucherTexts);
        if (!newTexts.isEmpty()) {
            ESTextIndexGLIntegrator.getInstance().addGLDescriptionDataToPipe(groupId, outputIndexRegNum, newTexts);
        }
        // Counts the vouchers read, not the texts sent.
        return voucherIds.size();
    }
}
