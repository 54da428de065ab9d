package kd.fi.bd.model.schema.property;

/**
 * An entry (collection) property of an entity; the props under it name it as their parent.
 */
public class ParentProp {
    public final String entity;
    public final String name;

    public ParentProp(String entity, String name) {
        this.entity = entity;
        this.name = name;
    }
}
