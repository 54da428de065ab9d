package kd.fi.bd.vo;

/**
 * 映射字段: the entity and field a mapping column reads, and its data type ("0": the entity
 * itself, otherwise assistant data).
 */
public class AccountMapTypeFieldMapEntry {
    private String entityid;
    private String fieldkey;
    private String dataType;

    public String getEntityid() {
        return entityid;
    }

    public void setEntityid(String entityid) {
        this.entityid = entityid;
    }

    public String getFieldkey() {
        return fieldkey;
    }

    public void setFieldkey(String fieldkey) {
        this.fieldkey = fieldkey;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return entityid + "." + fieldkey + "(" + dataType + ")";
    }
}
