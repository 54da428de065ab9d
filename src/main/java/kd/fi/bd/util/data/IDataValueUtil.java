package kd.fi.bd.util.data;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyCollection;

public class IDataValueUtil {

    /**
     * The properties of the given names, in their order (null where there is none).
     */
    public static IDataEntityProperty[] getDynamicObjectProperty(DataEntityPropertyCollection properties, String[] propNames) {
        IDataEntityProperty[] result = new IDataEntityProperty[propNames.length];
        for (int i = 0; i < propNames.length; i++) {
            result[i] = properties.get(propNames[i]);
        }
        return result;
    }
}
