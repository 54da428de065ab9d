// Stand-in for the platform (kd.bos): flat entity queries; each row is a data object keyed by the select
// list's names (or aliases), a reference giving its id.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String select, QFilter[] filters) {
        return query(null, entity, select, filters, null);
    }

    /**
     * The algoKey argument is dropped in this stub, whereas the platform uses it to label the
     * query's DataSet.
     */
    public static DynamicObjectCollection query(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return toCollection(entity, ORM.query(entity, select, filters, orderBy, 0, -1, false));
    }

    public static DynamicObject queryOne(String entity, String select, QFilter[] filters) {
        DynamicObjectCollection rows = toCollection(entity, ORM.query(entity, select, filters, null, 0, 1, false));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !ORM.query(entity, "id", filters, null, 0, 1, false).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return ORM.query(entity, select, filters, orderBy, 0, -1, false);
    }

    private static DynamicObjectCollection toCollection(String entity, DataSet ds) {
        DynamicObjectType type = new DynamicObjectType(entity, null, null);
        String[] names = ds.getFieldNames();
        for (String name : names) {
            type.getProperties().add(new DynamicProperty(name, null, Object.class));
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Row row : ds) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < names.length; i++) {
                obj.set(names[i], row.get(i));
            }
            rows.add(obj);
        }
        return rows;
    }
}
