/*
 * Plain holder of three mapping attributes, written through setters and read back only through
 * toString, whose exact format the loader test compares.
 */
package kd.fi.bd.vo;

/**
 * 核算维度类型: value type, value source entity and assistant data type of a mapping.
 */
public class AsstactType {
    private String valueType;
    private String valuesourceID;
    private long assistanttypeID;

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setValuesourceID(String valuesourceID) {
        this.valuesourceID = valuesourceID;
    }

    public void setAssistanttypeID(long assistanttypeID) {
        this.assistanttypeID = assistanttypeID;
    }

    /**
     * assistanttypeID is a primitive long, so an unset value prints as 0, not null.
     */
    @Override
    public String toString() {
        return "{valueType=" + valueType + ", valuesource=" + valuesourceID + ", assistanttype=" + assistanttypeID + "}";
    }
}
