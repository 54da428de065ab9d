package kd.fi.bd.indexing.es;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.fulltext.BatchValue;
import kd.bos.fulltext.FullTextIndex;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.bd.model.indexing.es.ESIndexSyncDataBlock;
import kd.fi.bd.util.pipe.AsyncStreamPipe;

/**
 * The registered full-text indexes (a registration number is the position in the list) and a pipe
 * whose worker saves queued documents to them.
 */
public class ESIndexRecordSyncHelper {
    private static final Log logger = LogFactory.getLog(ESIndexRecordSyncHelper.class);
    private static final ESIndexRecordSyncHelper instance = new ESIndexRecordSyncHelper();

    private final List<FullTextSearchIndexMeta> registered = new CopyOnWriteArrayList<>();
    private final AsyncStreamPipe<ESIndexSyncDataBlock> syncPipe = new AsyncStreamPipe<>(1);

    private ESIndexRecordSyncHelper() {
        syncPipe.attach((seq, block) -> {
            ESIndexSyncDataBlock data = block.getData();
            FullTextSearchIndexMeta meta = getMeta(data.getEsIndexSeqNum());
            FullTextIndex.save(meta.getIndexName(), meta.getESFields(), data.getValues());
            logger.info("{} documents of {} saved to {}", data.getValues().length, data.getTaskGroupKey(), meta.getIndexName());
        });
    }

    public static ESIndexRecordSyncHelper getInstance() {
        return instance;
    }

    /**
     * Creates the index in module and returns its number; an index already registered keeps its
     * number, and its meta too unless replaceMeta.
     */
    public synchronized int registerESTarget(String module, FullTextSearchIndexMeta meta, boolean replaceMeta) {
        Integer seqNum = getESIndexRegsiterSeqNum(meta.getIndexName());
        if (seqNum == null) {
            FullTextIndex.create(module, meta.getIndexName());
            registered.add(meta);
            return registered.size() - 1;
        }
        if (replaceMeta) {
            registered.set(seqNum, meta);
        }
        return seqNum;
    }

    /**
     * Null when no index of that name is registered.
     */
    public Integer getESIndexRegsiterSeqNum(String esIndexName) {
        for (int i = 0; i < registered.size(); i++) {
            if (registered.get(i).getIndexName().equals(esIndexName)) {
                return i;
            }
        }
        return null;
    }

    public void clearESIndexAllData(int esIndexSeqNum) {
        FullTextIndex.clear(getMeta(esIndexSeqNum).getIndexName());
    }

    /**
     * Queues the documents; the pipe's worker saves them.
     */
    public ESIndexSyncDataBlock addData(Object taskGroupKey, int esIndexSeqNum, BatchValue[] values) {
        getMeta(esIndexSeqNum);
        ESIndexSyncDataBlock block = new ESIndexSyncDataBlock(taskGroupKey, esIndexSeqNum, values);
        syncPipe.putToQueue(block);
        return block;
    }

    private FullTextSearchIndexMeta getMeta(int esIndexSeqNum) {
        if (esIndexSeqNum < 0 || esIndexSeqNum >= registered.size()) {
            throw new IllegalArgumentException("ES index " + esIndexSeqNum + " not registered");
        }
        return registered.get(esIndexSeqNum);
    }
}
