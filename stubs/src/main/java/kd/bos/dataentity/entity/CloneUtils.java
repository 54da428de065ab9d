// Stand-in for the platform (kd.bos): copies a data object into a given type, keeping the values of the
// properties that type has.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class CloneUtils {

    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DynamicObjectType type, DynamicObject source) {
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty prop : type.getProperties()) {
            if (clearPrimaryKeyValue && "id".equals(prop.getName())) {
                continue;
            }
            Object value = source.get(prop.getName());
            copy.set(prop.getName(), value == null && prop instanceof BasedataProp ? source.get(prop.getName() + "_id") : value);
        }
        return copy;
    }
}
