/*
 * Carries two mutable limits of a paged read, the rows per request and the most rows taken
 * overall; ESIndexQueryHelper reads them from a query context. The setters accept any int without
 * checks.
 */
package kd.fi.bd.model.indexing.context;

/**
 * The rows per page and the most rows in all of a query.
 */
public class QueryPageInfo {
    private int displayPageSize;
    private int totalMatchCnt;

    public QueryPageInfo(int displayPageSize, int totalMatchCnt) {
        this.displayPageSize = displayPageSize;
        this.totalMatchCnt = totalMatchCnt;
    }

    public int getDisplayPageSize() {
        return displayPageSize;
    }

    public void setDisplayPageSize(int displayPageSize) {
        this.displayPageSize = displayPageSize;
    }

    public int getTotalMatchCnt() {
        return totalMatchCnt;
    }

    public void setTotalMatchCnt(int totalMatchCnt) {
        this.totalMatchCnt = totalMatchCnt;
    }
}
