// Stand-in for the platform (kd.bos): an account book's id, period type and current period.
package kd.bos.ext.fi.accountref;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountBookInfo {

    private long id;

    private Long periodTypeId;

    private Long curPeriodId;

    public AccountBookInfo() {
    }

    // The book of the org and book type (id 0 when there is none).
    public AccountBookInfo(long orgId, long bookTypeId) {
        DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "id",
                new QFilter("org", "=", orgId).and(new QFilter("bookstype", "=", bookTypeId)).toArray());
        id = book == null ? 0L : book.getLong("id");
    }

    public long getId() {
        return id;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodtype(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Long getCurPeriodId() {
        return curPeriodId;
    }

    public void setCurPeriodId(Long curPeriodId) {
        this.curPeriodId = curPeriodId;
    }
}
