// Stand-in for the platform (kd.bos): an entity type kept in one table.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType, Cloneable {
    private final String name;
    private final String table;
    private final String pkColumn;
    private DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String table, String pkColumn) {
        this.name = name;
        this.table = table;
        this.pkColumn = pkColumn;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return table;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public IDataEntityType getParent() {
        return null;
    }

    /**
     * A copy whose property list can change without touching this type.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        DynamicObjectType copy = (DynamicObjectType) super.clone();
        copy.properties = new DataEntityPropertyCollection();
        for (IDataEntityProperty prop : properties) {
            copy.properties.add(((DynamicProperty) prop).clone());
        }
        return copy;
    }
}
