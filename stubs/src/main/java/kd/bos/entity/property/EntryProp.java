// Stand-in for the platform (kd.bos): an entry collection kept in a child table.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    private EntryType itemType;

    public EntryProp(String name, EntryType itemType) {
        super(name, null, Object.class);
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }

    public void setItemType(EntryType itemType) {
        this.itemType = itemType;
    }
}
