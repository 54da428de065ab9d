package kd.fi.bd.indexing.constant;

/**
 * The kind of a text task; its progress is stored under the code.
 */
public enum CDCTaskTypeEnum {
    GL_VOUCHER_INIT(0),
    GL_VOUCHER_CDC(1);

    private final int code;

    CDCTaskTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
