/*
 * Turns changed general-ledger voucher records into distinct org/period pairs and runs a voucher
 * text processing task for each pair on an asynchronous pipe. A per-pair counter in
 * orgPeriodTaskInfo merges bursts of events. raiseCDCEvent increments it and queues the pair only
 * when the count reaches 1. onProcessPipeData decrements it after each run and queues the pair
 * again if more events arrived while the task ran. Registering changed records is a separate path
 * with its own switch.
 */
package kd.fi.bd.indexing.integrator;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.indexing.cdc.CDCDBServiceHelper;
import kd.fi.bd.indexing.constant.CDCConstant;
import kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum;
import kd.fi.bd.indexing.tasks.CDCGLVoucherTextProcessTask;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.data.IDataValueUtil;
import kd.fi.bd.util.optimizor.OptimizeControlPanel;
import kd.fi.bd.util.pipe.AsyncStreamPipe;
import kd.fi.bd.util.pipe.datablock.IAsyncStreamDataBlock;

public class CDCServiceGLIntegrator{
    private final static Log logger = LogFactory.getLog(CDCServiceGLIntegrator.class);

    /**
     * raiseCDCEvent reads org and period through pReaders[1] and pReaders[2], so the order of
     * these names must stay as it is.
     */
    private final static String[] GL_VoucherEntry_CDC_Props = new String[] {"id","org_id","period_id"};

    private static CDCServiceGLIntegrator _instance = new CDCServiceGLIntegrator();

    /**
     * Holds the number of events not yet covered by a finished run. Entries are never removed and
     * rest at 0. Example: the first event moves 0 to 1 and is queued. A second event during that
     * run gives 2 and is not queued. The run's finally block moves 2 to 1, which is at least 1, so
     * the pair is queued again. The next run moves 1 to 0 and stops.
     */
    protected Map<PairTuple<Long,Long>, AtomicInteger> orgPeriodTaskInfo = new ConcurrentHashMap<>(1024);
    protected AsyncStreamPipe<PairTuple<Long,Long>> orgPeriodTaskPipe = new AsyncStreamPipe<>(CDCConstant.CDC_Service_Thread_Cnt_GL);

    private CDCServiceGLIntegrator(){
        // Every queued org/period pair is handled by onProcessPipeData on the pipe's workers, which
        // CDCConstant.CDC_Service_Thread_Cnt_GL sizes.
        orgPeriodTaskPipe.attach(this::onProcessPipeData);
    }

    /**
     * The task takes the block's group id and the default ES index sequence number; the first call
     * to that getter registers the index.
     */
    protected void onProcessPipeData(Integer seqNumber,IAsyncStreamDataBlock<PairTuple<Long,Long>> dataBlock){
        try {
            CDCGLVoucherTextProcessTask task = new CDCGLVoucherTextProcessTask(
                    dataBlock.getGroupId(),
                    ESTextIndexGLIntegrator.getInstance().getGLVoucherDefaultESTextIndex_SeqNum(),
                    dataBlock.getData().getKey(),
                    dataBlock.getData().getValue());
            task.refreshRequestContext();
            task.call();
        } catch( Exception e){
            logger.error(e.getMessage(),e);
            throw new RuntimeException(e);
        }finally{
            // events raised while this task was running are coalesced into one more run
            int cnt = orgPeriodTaskInfo.getOrDefault(dataBlock.getData(),new AtomicInteger(0)).decrementAndGet();
            logger.info("onProcessPipeData_finally: data {} taskCnt {}",dataBlock.getData(),cnt);
            // If the pair was never counted, getOrDefault decrements a throwaway counter to -1 and
            // nothing is queued.
            if (cnt >= 1)
               orgPeriodTaskPipe.putToQueue(dataBlock.getData());
        }
    }

    public boolean isCDCEnabled(){
        return OptimizeControlPanel.isCDCServiceEnabled("gl");
    }

    public boolean isCDCRegisterEnabled(){
        return OptimizeControlPanel.isCDCServiceEnabled("gl.reg");
    }

    public static CDCServiceGLIntegrator getInstance(){
        return _instance;
    }

    /**
     * The result reports whether the "gl.reg" switch was on, not whether the helper stored
     * anything.
     */
    public boolean registerCDCChangedRecord(CDCRecOperationTypeEnum operationType, DynamicObject[] changeRecords){
        boolean cdcEnabled = isCDCRegisterEnabled();
        if(cdcEnabled) {
            CDCDBServiceHelper.registerCDCChangedRecord(operationType, GL_VoucherEntry_CDC_Props, changeRecords);
        }
        return cdcEnabled;
    }

    /**
     * Returns false for null or empty input or when the "gl" switch is off. A Delete is only
     * logged and still reports true, with nothing queued.
     */
    public boolean raiseCDCEvent(CDCRecOperationTypeEnum operationType, DynamicObject[] changeRecords){
        if (changeRecords == null || changeRecords.length <= 0)
            return false;

        if(!isCDCEnabled())return false;

        if(operationType == CDCRecOperationTypeEnum.Delete ){
            logger.error("CDC Delete Operation Not Implement Yet! ");
            return true;
        }

        Set<PairTuple<Long,Long>> orgPeriodGroups = new LinkedHashSet<>(8);

        // Property readers are resolved once from the first record's entity type and then applied
        // to every record.
        IDataEntityProperty[] pReaders = IDataValueUtil.getDynamicObjectProperty(
                changeRecords[0].getDataEntityType().getProperties(),
                GL_VoucherEntry_CDC_Props);
        for (DynamicObject dyn : changeRecords){
            orgPeriodGroups.add(new PairTuple<>(
                    (Long) pReaders[1].getValueFast(dyn),
                    (Long) pReaders[2].getValueFast(dyn)
                ));
        }

        return raiseCDCEvent(operationType,orgPeriodGroups);
    }

    public boolean raiseCDCEvent(CDCRecOperationTypeEnum operationType, Set<PairTuple<Long,Long>> orgPeriodGroups){
        if (orgPeriodGroups == null || orgPeriodGroups.size() <= 0)
            return false;
        if(!isCDCEnabled())return false;

        for(PairTuple<Long,Long> orgPeriod : orgPeriodGroups){
            // computeIfAbsent plus incrementAndGet are atomic, so among concurrent events for a
            // pair whose count is 0, exactly one sees 1 and queues it.
            int cnt = orgPeriodTaskInfo.computeIfAbsent(orgPeriod, v -> new AtomicInteger(0)).incrementAndGet();
            logger.info("raiseCDCEvent: data {} taskCnt {}",orgPeriod,cnt);
            // only queue when no task for this org/period is pending
            if(cnt < 2)
                orgPeriodTaskPipe.putToQueue(orgPeriod);
        }
        // Returns true even when every pair was already pending and nothing new was queued.
        return true;
    }

}
