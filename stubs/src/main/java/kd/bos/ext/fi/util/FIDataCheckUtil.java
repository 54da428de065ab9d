// Stand-in for the platform (kd.bos): saves a data-check result as one row of t_fi_datacheckresult.
package kd.bos.ext.fi.util;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FIDataCheckUtil {

    public static void saveResult(String checkNumber, String appId, boolean passed, String desc, String taskName) {
        DB.update(DBRoute.base, "INSERT INTO t_fi_datacheckresult (fnumber, fappid, fpassed, fdesc, ftaskname) VALUES (?, ?, ?, ?, ?)",
            new Object[]{checkNumber, appId, passed ? "1" : "0", desc, taskName});
    }
}
