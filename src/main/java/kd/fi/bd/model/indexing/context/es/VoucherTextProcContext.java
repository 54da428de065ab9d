package kd.fi.bd.model.indexing.context.es;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What a text task has read so far: the largest change-record id (0) and voucher id (1), and the
 * voucher ids of the current batch of change records.
 */
public class VoucherTextProcContext {
    private final long[] lastMaxIDs = new long[2];
    private final List<Long> srcRecordPks = new ArrayList<>();

    public long getLastMaxID(int index) {
        return lastMaxIDs[index];
    }

    public void updateLastMaxID(int index, long id) {
        lastMaxIDs[index] = Math.max(lastMaxIDs[index], id);
    }

    public Collection<Long> getSrcRecordPks() {
        return srcRecordPks;
    }
}
