// Stand-in for the platform (kd.bos): base-data assignment; an org may use the shared rows (control strategy 5)
// and those assigned to it in the entity's use-range table (<table>_u).
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entity, long orgId) {
        List<Long> ids = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet(BaseDataServiceHelper.class.getName(), DBRoute.base, "SELECT fdataid FROM "
                + EntityMetadataCache.getDataEntityType(entity).getAlias() + "_u WHERE fuseorgid = ?", new Object[]{orgId})) {
            ds.forEach(r -> ids.add(r.getLong("fdataid")));
        }
        return new QFilter("ctrlstrategy", "=", "5").or(new QFilter("id", "in", ids));
    }
}
