/*
 * Holds the outcome of counting the records a query matches; parse turns the stored result 0, 1 or
 * 2 into a status and rejects any other value.
 */
package kd.fi.bd.indexing.constant;

public enum RecordCheckStatus {
    /**
     * No code maps to UnCheck, so parse never returns it.
     */
    UnCheck,
    No_Record,
    Within_Limit,
    Exceed_Limit;

    /**
     * 0: no record, 1: within the limit, 2: past it.
     */
    public static RecordCheckStatus parse(int checkResult) {
        switch (checkResult) {
            case 0:
                return No_Record;
            case 1:
                return Within_Limit;
            case 2:
                return Exceed_Limit;
            default:
                throw new IllegalArgumentException("Unknown check result: " + checkResult);
        }
    }
}
