package kd.fi.bd.model.indexing.es;

/**
 * The stored progress of a text task: the largest source (voucher) id and the largest change-record id
 * it has handled.
 */
public class CDCTaskStatus {
    private long last_max_srcId;
    private long last_max_srcEntryId;

    public CDCTaskStatus(long last_max_srcId, long last_max_srcEntryId) {
        this.last_max_srcId = last_max_srcId;
        this.last_max_srcEntryId = last_max_srcEntryId;
    }

    public long getLast_max_srcId() {
        return last_max_srcId;
    }

    public void setLast_max_srcId(long last_max_srcId) {
        this.last_max_srcId = last_max_srcId;
    }

    public long getLast_max_srcEntryId() {
        return last_max_srcEntryId;
    }

    public void setLast_max_srcEntryId(long last_max_srcEntryId) {
        this.last_max_srcEntryId = last_max_srcEntryId;
    }
}
