// Stand-in for the platform (kd.bos): loads the referenced objects of data objects from their ids.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BusinessDataReader {

    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object obj : dataEntities) {
            objs.add((DynamicObject) obj);
        }
        BusinessDataServiceHelper.loadRefs(type, objs);
    }
}
