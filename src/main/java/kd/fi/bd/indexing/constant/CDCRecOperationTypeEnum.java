/*
 * Maps the integer codes stored for source-record changes to Update (1) and Delete (2) and back;
 * get scans values() and throws IllegalArgumentException for any other code, such as 0.
 */
package kd.fi.bd.indexing.constant;

/**
 * The change of a source record, stored by its code.
 */
public enum CDCRecOperationTypeEnum {
    Update(1),
    Delete(2);

    private final int code;

    CDCRecOperationTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CDCRecOperationTypeEnum get(int code) {
        for (CDCRecOperationTypeEnum type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown CDC operation type: " + code);
    }
}
