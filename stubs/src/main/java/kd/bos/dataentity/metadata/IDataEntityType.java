// Stand-in for the platform (kd.bos): an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();

    Object clone() throws CloneNotSupportedException;
}
