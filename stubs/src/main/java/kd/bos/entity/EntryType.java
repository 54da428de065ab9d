// Stand-in for the platform (kd.bos): the type of an entry row.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    private IDataEntityType parent;

    public EntryType(String name, String table, IDataEntityType parent) {
        super(name, table, "fentryid");
        this.parent = parent;
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }
}
