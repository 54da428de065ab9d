package kd.fi.bd.indexing.constant;

public class ExIndexConstant {
    /**
     * Rows fetched from the full-text index per request.
     */
    public static final int ES_Query_Page_Size = 1000;
    /**
     * Vouchers a text query returns before it counts as past the limit.
     */
    public static final int MAX_DB_MATCH_CNT = 1000;
    /**
     * With the database check on, the index is used only when more vouchers than this match the
     * other filters.
     */
    public static final int MAX_USE_ES_INDEX_SIZE = 10000;
}
