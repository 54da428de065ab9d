package kd.fi.bd.model.indexing.es;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.fi.bd.indexing.constant.RecordCheckStatus;

/**
 * The vouchers a description query found, how many rows matched and whether that was past the limit.
 */
public class ESVouDescIndexQueryResult implements Serializable {
    private RecordCheckStatus recordCheckStatus;
    private List<Long> ids = new ArrayList<>();
    private int actualMatchCnt;

    public ESVouDescIndexQueryResult(RecordCheckStatus recordCheckStatus) {
        this.recordCheckStatus = recordCheckStatus;
    }

    public void add(Long id) {
        ids.add(id);
    }

    /**
     * Drops repeated ids (a voucher found through several texts), keeping the order.
     */
    public ESVouDescIndexQueryResult pack() {
        ids = new ArrayList<>(new LinkedHashSet<>(ids));
        return this;
    }

    public RecordCheckStatus getRecordCheckStatus() {
        return recordCheckStatus;
    }

    public void setRecordCheckStatus(RecordCheckStatus recordCheckStatus) {
        this.recordCheckStatus = recordCheckStatus;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setActualMatchCnt(int actualMatchCnt) {
        this.actualMatchCnt = actualMatchCnt;
    }

    @Override
    public String toString() {
        return recordCheckStatus + " matchCnt=" + actualMatchCnt + " ids=" + ids;
    }
}
