/*
 * Gives the open-ended date bounds for account versions as new Date objects at midnight in the
 * default time zone.
 */
package kd.fi.bd.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 科目版本化日期工具类
 */
public class AccountVersionUtil {

    /**
     * 最新版本的失效日期 2999-12-31
     */
    public static Date getEndDate() {
        // Months count from 0, so 11 is December.
        return new GregorianCalendar(2999, 11, 31).getTime();
    }

    /**
     * 最早版本的生效日期 1900-01-01
     */
    public static Date getStartDate() {
        return new GregorianCalendar(1900, 0, 1).getTime();
    }
}
