package kd.sdk.fi.bd.service.cdc;

/**
 * The change of a voucher that callers report.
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
}
