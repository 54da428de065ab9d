package kd.fi.bd.plugin;

import java.util.Arrays;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Custom compare types of the list filter, each mapping a book's current period id to the target period id.
 */
public enum CustomCompare {

    CURRENT_PERIOD("curperiod", periodId -> periodId),

    // The period of the same period type just before the current one; 0 when there is none.
    PREVIOUS_PERIOD("preperiod", periodId -> {
        DynamicObject cur = QueryServiceHelper.queryOne("bd_period", "periodtype,begindate",
                new QFilter("id", "=", periodId).toArray());
        if (cur == null) {
            return 0L;
        }
        QFilter filter = new QFilter("periodtype", "=", cur.getLong("periodtype"))
                .and(new QFilter("begindate", "<", cur.getDate("begindate")));
        try (DataSet ds = ORM.create().queryDataSet("CustomCompare#previousPeriod", "bd_period", "id",
                filter.toArray(), "begindate desc", 1)) {
            return ds.hasNext() ? ds.next().getLong("id") : 0L;
        }
    });

    private final String id;

    private final Function<Long, Long> parseFunc;

    CustomCompare(String id, Function<Long, Long> parseFunc) {
        this.id = id;
        this.parseFunc = parseFunc;
    }

    public Function<Long, Long> getParseFunc() {
        return parseFunc;
    }

    public static CustomCompare fromComareTypeId(String id) {
        return Arrays.stream(values()).filter(c -> c.id.equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown compare type: " + id));
    }
}
