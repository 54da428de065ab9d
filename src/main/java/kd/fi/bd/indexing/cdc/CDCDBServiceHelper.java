/*
 * Writes change records for source records and reads and writes per task progress, keyed by task
 * type, org and period, in plain SQL on the base route. Registering reads the id, org and period
 * of each record through property readers and inserts them in one batch with generated ids.
 * Progress is read as the last source id and source entry id; saving updates the row, or inserts
 * it when none exists.
 */
package kd.fi.bd.indexing.cdc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum;
import kd.fi.bd.model.indexing.es.CDCTaskStatus;
import kd.fi.bd.util.data.IDataValueUtil;

/**
 * The change records (t_bd_cdcchangerec) and the progress of the text tasks (t_bd_cdctaskstatus).
 */
public class CDCDBServiceHelper {

    /**
     * One change record per source record; props name its id, org and period.
     */
    public static void registerCDCChangedRecord(CDCRecOperationTypeEnum operationType, String[] props, DynamicObject[] changeRecords) {
        // An empty array returns before changeRecords[0] is read and before any ids are generated.
        if (changeRecords.length == 0) {
            return;
        }
        // The readers come from the first record's type, so every record must share it. props
        // gives id, org and period in that order, matching readers[0] to readers[2].
        IDataEntityProperty[] readers = IDataValueUtil.getDynamicObjectProperty(changeRecords[0].getDataEntityType().getProperties(), props);
        // All ids are generated in one call, one per record, in array order.
        long[] ids = DB.genLongIds("t_bd_cdcchangerec", changeRecords.length);
        List<Object[]> params = new ArrayList<>(changeRecords.length);
        for (int i = 0; i < changeRecords.length; i++) {
            params.add(new Object[]{ids[i], readers[0].getValueFast(changeRecords[i]), readers[1].getValueFast(changeRecords[i]),
                    readers[2].getValueFast(changeRecords[i]), operationType.getCode()});
        }
        // Each row stores the operation's code, not the enum itself.
        DB.executeBatch(DBRoute.base, "INSERT INTO t_bd_cdcchangerec (fid, fsrcid, forgid, fperiodid, foptype) VALUES (?, ?, ?, ?, ?)", params);
    }

    /**
     * Null when the task has stored no progress.
     */
    public static CDCTaskStatus loadCDCTaskStatus(int taskType, Long orgId, Long periodId) {
        // Only the first matching row is read.
        try (DataSet ds = DB.queryDataSet("fi/bd/cdc/loadCDCTaskStatus", DBRoute.base,
                "SELECT flastmaxsrcid, flastmaxsrcentryid FROM t_bd_cdctaskstatus WHERE ftasktype = ? AND forgid = ? AND fperiodid = ?",
                new Object[]{taskType, orgId, periodId})) {
            if (!ds.hasNext()) {
                return null;
            }
            Row row = ds.next();
            // Column 0 holds the last source id and column 1 the last source entry id.
            return new CDCTaskStatus(row.getLong(0), row.getLong(1));
        }
    }

    public static void saveCDCTaskStatus(int taskType, Long orgId, Long periodId, CDCTaskStatus status) {
        // One parameter order serves both statements, since the INSERT lists its columns in the
        // same order as the UPDATE's SET and WHERE.
        Object[] params = {status.getLast_max_srcId(), status.getLast_max_srcEntryId(), taskType, orgId, periodId};
        // An update that changes zero rows means no progress is stored for this task, org and
        // period yet, so the row is inserted instead.
        if (DB.update(DBRoute.base, "UPDATE t_bd_cdctaskstatus SET flastmaxsrcid = ?, flastmaxsrcentryid = ? WHERE ftasktype = ? AND forgid = ? AND fperiodid = ?", params) == 0) {
            DB.update(DBRoute.base, "INSERT INTO t_bd_cdctaskstatus (flastmaxsrcid, flastmaxsrcentryid, ftasktype, forgid, fperiodid) VALUES (?, ?, ?, ?, ?)", params);
        }
    }
}
