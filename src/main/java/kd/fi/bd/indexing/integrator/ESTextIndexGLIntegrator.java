/*
 * Sets up the ES full-text index for voucher-entry description text and wraps the record sync
 * helper. Index meta is built lazily and cached per index name. On first need, the default index
 * is registered once with the sync helper, and the resulting sequence number is what tasks use to
 * push rows. The class also maps query filter fields to ES fields, starts init or processing group
 * tasks on a thread service, and runs paged text searches that stream rows to a consumer.
 */
package kd.fi.bd.indexing.integrator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.indexing.cdc.RegTextDBServiceHelper;
import kd.fi.bd.indexing.constant.ESTextMatchModeEnum;
import kd.fi.bd.indexing.constant.RecordCheckStatus;
import kd.fi.bd.indexing.es.ESIndexQueryHelper;
import kd.fi.bd.indexing.es.ESIndexRecordSyncHelper;
import kd.fi.bd.indexing.es.ElasticSearchHelper;
import kd.fi.bd.indexing.es.FullTextSearchIndexMeta;
import kd.fi.bd.indexing.tasks.GLVoucherTextProcessGroupTask;
import kd.fi.bd.indexing.tasks.InitGLVoucherTextGroupTask;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.model.indexing.context.es.ESIndexQueryTextContext;
import kd.fi.bd.model.indexing.es.ESIndexSyncDataBlock;
import kd.fi.bd.model.indexing.es.ESVouDescIndexQueryResult;
import kd.fi.bd.tasks.common.AbstractBaseWorkTask;
import kd.fi.bd.threads.FIConfigurableThreadService;
import kd.fi.bd.threads.ThreadCategoryEnum;

public class ESTextIndexGLIntegrator {

    private final static Log logger = LogFactory.getLog(ESTextIndexGLIntegrator.class);

    private static ESTextIndexGLIntegrator instance = new ESTextIndexGLIntegrator();
    public static ESTextIndexGLIntegrator getInstance(){return instance;}

    /**
     * Used both as the default index name and as the entity name inside every meta built by
     * getDefaultFullTextSearchIndexMeta.
     */
    public static final String ES_Index_gl_voucherentry_description = "bd_regtextinfo";
    protected ESTextIndexGLIntegrator(){}

    /**
     * Stays -1 until registerGLVoucherDescriptionESIndex stores the helper's sequence number.
     */
    private int _cache_GL_ESTextIndex_SeqNum = -1;
    public int getGLVoucherDefaultESTextIndex_SeqNum(){
        if(!registered.get())
            registerGLVoucherDescriptionESIndex();
        return _cache_GL_ESTextIndex_SeqNum;
    }

    private FullTextSearchIndexMeta _cache_GL_ESTextIndex_Meta;
    private FullTextSearchIndexMeta get_cache_GL_ESTextIndex_Meta(){
        if(!registered.get())
            registerGLVoucherDescriptionESIndex();
        return _cache_GL_ESTextIndex_Meta;
    }

    /**
     * The getters check this flag without a lock; the synchronized registration method checks it
     * again before registering.
     */
    private final AtomicBoolean registered = new AtomicBoolean(false);



    private Map<String, FullTextSearchIndexMeta> _cache_ESFullTextIndex_RegText = new ConcurrentHashMap<>(1);
    private static final String esQueryString = "id, org, period, regtext";
    /**
     * Double-checked caching: a lock-free map read first, then the meta is built under the lock,
     * so each name gets one meta. The meta has a LONG key "id" plus org and period (LONG) and
     * regtext (STRING). Its entity name is always ES_Index_gl_voucherentry_description, whatever
     * targetIndexName is.
     */
    public FullTextSearchIndexMeta getDefaultFullTextSearchIndexMeta(String targetIndexName){

        FullTextSearchIndexMeta indexMeta = _cache_ESFullTextIndex_RegText.get(targetIndexName);
        if( indexMeta == null){
            synchronized(_cache_ESFullTextIndex_RegText){
                if((indexMeta = _cache_ESFullTextIndex_RegText.get(targetIndexName))==null) {
                    indexMeta = new FullTextSearchIndexMeta(targetIndexName, ES_Index_gl_voucherentry_description, "id", FTDataType.LONG)
                            .addValueProp("", "org", FTDataType.LONG)
                            .addValueProp("", "period", FTDataType.LONG)
                            .addValueProp("", "regtext", FTDataType.STRING);
                    // Called after all value props are added and before the meta is put in the
                    // cache, so readers of the cache get it only after this call.
                    indexMeta.refreashESConvertProps();
                    _cache_ESFullTextIndex_RegText.put(targetIndexName, indexMeta);
                }
            }
        }
        return indexMeta;

    }

    /**
     * volatile so that a thread passing the unlocked null check sees the fully filled map. Plain
     * and ".id" forms of org and period map to the same ES field, and both description paths map
     * to regtext.
     */
    private volatile Map<String, PairTuple<String, FTDataType>> _cache_QFilterToEsFilterMapping_GL_Voucher;
    public Map<String, PairTuple<String, FTDataType>> getGLVoucherQFilterToEsFilterMapping(){
        if(_cache_QFilterToEsFilterMapping_GL_Voucher == null){
            synchronized(this){
                if(_cache_QFilterToEsFilterMapping_GL_Voucher == null){
                    Map<String, PairTuple<String, FTDataType>> mapping = new HashMap<>(1);

                    mapping.put("org",new PairTuple<>("org",FTDataType.LONG));
                    mapping.put("org.id",new PairTuple<>("org",FTDataType.LONG));

                    mapping.put("period",new PairTuple<>("period",FTDataType.LONG));
                    mapping.put("period.id",new PairTuple<>("period",FTDataType.LONG));

                    mapping.put("edescription",new PairTuple<>("regtext",FTDataType.STRING));
                    mapping.put("entries.edescription",new PairTuple<>("regtext",FTDataType.STRING));

                    _cache_QFilterToEsFilterMapping_GL_Voucher = mapping;
                }
            }
        }
        return _cache_QFilterToEsFilterMapping_GL_Voucher;
    }

    /**
     * synchronized together with the recheck, so registerESTarget runs once for the default index.
     * The meta is cached in the same statement. The flag is set last, so a getter that reads it as
     * true also sees both cached fields.
     */
    private synchronized void registerGLVoucherDescriptionESIndex(){
        if(!registered.get()) {
            _cache_GL_ESTextIndex_SeqNum = ESIndexRecordSyncHelper.getInstance().registerESTarget("fi", _cache_GL_ESTextIndex_Meta = this.getDefaultFullTextSearchIndexMeta(ES_Index_gl_voucherentry_description),false);
            registered.getAndSet(true);
        }
    }

    /**
     * Registers a target for the given module and index name without changing the cached default
     * sequence number; each call registers again.
     */
    public int registerGLVoucherDescriptionESIndex(String moduleName,String esIndexName){
        return ESIndexRecordSyncHelper.getInstance().registerESTarget(moduleName, this.getDefaultFullTextSearchIndexMeta(esIndexName),false);
    }

    public ESIndexSyncDataBlock addGLDescriptionDataToPipe(Object taskGroupKey, int esIndexSeqNum, BatchValue[] values){
        return ESIndexRecordSyncHelper.getInstance().addData(taskGroupKey,esIndexSeqNum,values);
    }
    /**
     * Each row is converted with the default meta, whatever outputIndexRegNum is, so the first
     * call can trigger default registration. The array is sized to the collection.
     */
    public ESIndexSyncDataBlock addGLDescriptionDataToPipe(Object taskGroupKey, int outputIndexRegNum, Collection<Object[]> dataRowsValues){
        BatchValue[] values = new BatchValue[dataRowsValues.size()];
        int i=0;
        for (Object[] row:dataRowsValues){
            values[i++] = this.get_cache_GL_ESTextIndex_Meta().apply(row);
        }
        return this.addGLDescriptionDataToPipe(taskGroupKey,outputIndexRegNum,values);
    }

    public Integer getRegisterESIndexSeqNum(String esIndexName){
        return ESIndexRecordSyncHelper.getInstance().getESIndexRegsiterSeqNum(esIndexName);
    }

    public void clearESIndexAllData(int esIndexSeqNum){
        ESIndexRecordSyncHelper.getInstance().clearESIndexAllData(esIndexSeqNum);
    }
    public void clearESIndexAllData(String esIndexEntityName){
        ESIndexRecordSyncHelper.getInstance().clearESIndexAllData(getRegisterESIndexSeqNum(esIndexEntityName));
    }

    /**
     * taskType 0 builds an init group task and 1 a processing group task; any other value throws
     * IllegalArgumentException. The task is passed to the FI_TEMP thread category's execute, and
     * no task result is returned.
     */
    public void startGLVoucherTextProcessTask(int taskType, String groupId, int esIndexRegSeqNum, Collection<Long> orgIds, Collection<Long> periodIds) throws Exception {
        AbstractBaseWorkTask task;
        switch(taskType){
            case 0:
                task = new InitGLVoucherTextGroupTask(
                        groupId,
                        esIndexRegSeqNum,
                        orgIds,
                        periodIds);
                break;
            case 1:
                task = new GLVoucherTextProcessGroupTask(
                        groupId,
                        esIndexRegSeqNum,
                        orgIds,
                        periodIds);
                break;
            default: throw new IllegalArgumentException("Not Support Task Type:"+taskType);
        }
        FIConfigurableThreadService.getInstance().execute(ThreadCategoryEnum.FI_TEMP, task);
    }

    /**
     * The index name fills both name arguments, with Match mode and a result object starting as
     * UnCheck.
     */
    public static ESIndexQueryTextContext buildESIndexQueryTextContext(String esIndexName, int pageSize, int totalPageCnt){
        return new ESIndexQueryTextContext<>(
                esIndexName,
                esIndexName,
                pageSize,
                totalPageCnt,
                ESTextMatchModeEnum.Match,
                new ESVouDescIndexQueryResult(RecordCheckStatus.UnCheck));
    }
    private static final String[] esQueryString_Array = {"id", "org", "period", "regtext"};
    private static String[] esSortProps = new String[]{"org desc","period desc"};
    /**
     * Throws IllegalArgumentException if no FullTextQuery exists for the name. A null org or
     * period collection adds no filter for that field. The query text is added as a like filter on
     * regtext and also as filter text. Rows come sorted by org, then period, both descending, for
     * page startPage of size pageSize.
     */
    public void queryESGLVoucherIndex(String esIndexName,
                                      String queryText,
                                      Collection<Long> orgIds,
                                      Collection<Long> periodIds,
                                      int pageSize,int totalPageCnt,int startPage,
                                      Consumer<Object[]> resultConsumer){

        FullTextQuery fullTextQuery = ElasticSearchHelper.instance.getFullTextQuery(esIndexName);
        if(fullTextQuery == null)throw new IllegalArgumentException(String.format("ES Index [%s] Not Registerd!",esIndexName));
        ESIndexQueryTextContext context = buildESIndexQueryTextContext(
                esIndexName,
                pageSize,
                totalPageCnt
        );
        if(orgIds != null) context.addESFilter(ESIndexQueryHelper.buildESInFilter("org",FTDataType.LONG,orgIds));
        if(periodIds != null) context.addESFilter(ESIndexQueryHelper.buildESInFilter("period",FTDataType.LONG,periodIds));

        context.addESFilter(ESIndexQueryHelper.buildESLikeFilter("regtext",FTDataType.STRING,queryText));
        context.addESFilterText(queryText);

        List<FTRowData> esQueryResult = fullTextQuery.search(
                esIndexName,
                esQueryString,
                context.getSingleESQueryFilter(),
                esSortProps,
                startPage,
                pageSize);

        // the same row buffer is reused for every result row
        int bufLength = esQueryString_Array.length;
        // A consumer that keeps a row must copy it, because the next result overwrites the same
        // array.
        Object[] rowBuf = new Object[bufLength];
        for(FTRowData data:esQueryResult){
            // Slot 0 takes the primary key; slots 1 to 3 take org, period and regtext in the order
            // of esQueryString_Array, which matches esQueryString.
            rowBuf[0] = data.getPkId();
            for(int i=1; i < bufLength; i++){
                rowBuf[i] = data.get(esQueryString_Array[i]);
            }
            resultConsumer.accept(rowBuf);
        }
    }

    /**
     * Returns the count reported by RegTextDBServiceHelper for the given org and period ids.
     */
    public static int deleteRegText(Collection<Long> orgIds, Collection<Long> periodIds){
        return RegTextDBServiceHelper.deleteRegText(orgIds,periodIds);
    }

}
