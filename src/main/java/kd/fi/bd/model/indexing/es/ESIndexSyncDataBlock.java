/*
 * Carries one batch of full-text documents with its task group key and the sequence number of the
 * target index; all three are set once in the constructor and only read back, and the array is
 * returned as held.
 */
package kd.fi.bd.model.indexing.es;

import kd.bos.fulltext.BatchValue;

/**
 * Documents queued for one registered full-text index.
 */
public class ESIndexSyncDataBlock {
    private final Object taskGroupKey;
    private final int esIndexSeqNum;
    private final BatchValue[] values;

    public ESIndexSyncDataBlock(Object taskGroupKey, int esIndexSeqNum, BatchValue[] values) {
        this.taskGroupKey = taskGroupKey;
        this.esIndexSeqNum = esIndexSeqNum;
        this.values = values;
    }

    public Object getTaskGroupKey() {
        return taskGroupKey;
    }

    public int getEsIndexSeqNum() {
        return esIndexSeqNum;
    }

    public BatchValue[] getValues() {
        return values;
    }
}
