/*
 * Describes the bd_accounttable base-data entity as typed property handles. The constructor passes
 * the entity key to BaseDataSchema, and each field below is bound to the comassistentry entry, so
 * callers can name these columns through the shared instance instead of raw strings.
 */
package kd.fi.bd.model.schema.basedata;

import kd.fi.bd.model.schema.BaseDataSchema;
import kd.fi.bd.model.schema.property.ParentProp;
import kd.fi.bd.model.schema.property.Prop;

public class AccountTableSchema extends BaseDataSchema {

    public static AccountTableSchema instance = new AccountTableSchema();

    public AccountTableSchema() {
        super("bd_accounttable");
    }

    /**
     * Owner of the seven props below, so they resolve inside this entry. The entity field it uses
     * is already set here, because field initializers run after the superclass constructor.
     */
    public final ParentProp comAssistEntry = new ParentProp(entity, "comassistentry");

    public final Prop comAssistNumber = new Prop(comAssistEntry,"comassistnumber");

    public final Prop comAssistName = new Prop(comAssistEntry,"comassistname");

    public final Prop valueSourceType = new Prop(comAssistEntry,"valuesourcetype");

    public final Prop valueSource = new Prop(comAssistEntry,"valuesource");

    public final Prop assistantValueSource = new Prop(comAssistEntry,"assistantvaluesource");

    public final Prop isBalanced = new Prop(comAssistEntry,"isbalance");

    public final Prop isRequired = new Prop(comAssistEntry,"isrequire");


}
