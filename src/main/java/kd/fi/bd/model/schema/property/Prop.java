package kd.fi.bd.model.schema.property;

/**
 * A property under an entry (its parent prop).
 */
public class Prop {
    public final ParentProp parent;
    public final String name;

    public Prop(ParentProp parent, String name) {
        this.parent = parent;
        this.name = name;
    }
}
