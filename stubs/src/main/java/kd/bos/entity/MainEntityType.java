// Stand-in for the platform (kd.bos): the main type of an entity.
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, String table) {
        super(name, table, "fid");
    }

    /**
     * Entry types are copied too, each pointing at the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = (MainEntityType) super.clone();
        for (IDataEntityProperty prop : copy.getProperties()) {
            if (prop instanceof EntryProp) {
                EntryType item = (EntryType) ((EntryProp) prop).getItemType().clone();
                item.setParent(copy);
                ((EntryProp) prop).setItemType(item);
            }
        }
        return copy;
    }
}
