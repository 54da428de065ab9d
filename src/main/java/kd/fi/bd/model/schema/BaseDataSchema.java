package kd.fi.bd.model.schema;

/**
 * Model of a base-data entity: holds the entity number its props are built on.
 */
public class BaseDataSchema {
    protected final String entity;

    public BaseDataSchema(String entity) {
        this.entity = entity;
    }
}
