// Stand-in for the platform (kd.bos): a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    Class<?> getPropertyType();

    Object getValueFast(Object dataEntity);

    void setValueFast(Object dataEntity, Object value);
}
