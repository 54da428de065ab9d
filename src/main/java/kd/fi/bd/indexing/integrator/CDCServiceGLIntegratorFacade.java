/*
 * Entry points that take voucher ids with an SDK operation type, read the vouchers' org and
 * period, and pass them to CDCServiceGLIntegrator. The operation type is mapped to the indexing
 * enum through its code. Both methods return false for a null type or a null or empty id
 * collection.
 */
package kd.fi.bd.indexing.integrator;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.common.PairTuple;
import kd.fi.bd.util.iterators.impl.BaseBufferedIterator;
import kd.sdk.fi.bd.service.cdc.CDCRecOperationTypeEnum;

public class CDCServiceGLIntegratorFacade {

    public boolean registerCDCChangedRecord(CDCRecOperationTypeEnum operationType, Collection<Long> voucherIdColl) {
        if (operationType != null && voucherIdColl != null && !voucherIdColl.isEmpty()) {
            // Ids are read through a buffered iterator sized 1000; each next() gives the id batch
            // used in one "in" filter.
            BaseBufferedIterator baseBufferedIterator = new BaseBufferedIterator(voucherIdColl.iterator(), 1000);

            while(baseBufferedIterator.hasNext()) {
                // The aliases org_id and period_id match the property names the integrator reads
                // from each record.
                DynamicObjectCollection changeRecords = QueryServiceHelper.query("gl_voucher", "id, org org_id,period period_id", new QFilter("id", "in", baseBufferedIterator.next()).toArray());
                boolean success = CDCServiceGLIntegrator.getInstance().registerCDCChangedRecord(kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum.get(operationType.getCode()), changeRecords.toArray(new DynamicObject[0]));
                // Stops at the first batch the integrator reports as not registered; batches
                // before it have already been handed over.
                if (!success) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean raiseCDCEvent(CDCRecOperationTypeEnum operationType, Collection<Long> voucherIdColl) {
        if (operationType != null && voucherIdColl != null && !voucherIdColl.isEmpty()) {
            // Unlike registration, all ids go into one filter. distinct() collapses repeated
            // org/period rows, and try-with-resources closes the DataSet.
            try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName() + "#raiseCDCEvent", "gl_voucher", "org,period", new QFilter("id", "in", voucherIdColl).toArray(), null).distinct()) {
                Set<PairTuple<Long, Long>> orgPeriodGroups = new LinkedHashSet<>(8);
                for (Row row : ds) {
                    orgPeriodGroups.add(new PairTuple<>(row.getLong(0), row.getLong(1)));
                }

                return CDCServiceGLIntegrator.getInstance().raiseCDCEvent(kd.fi.bd.indexing.constant.CDCRecOperationTypeEnum.get(operationType.getCode()), orgPeriodGroups);
            }
        } else {
            return false;
        }
    }
}
