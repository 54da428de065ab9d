/*
 * Runs each check service of the context's type in list order, and each one adds its failures to
 * the shared context. Every failure then becomes one row for the table.
 */
package kd.fi.bd.checktools.account.check;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import kd.bos.db.DB;
import kd.fi.bd.util.TaskExecutionResult;

/**
 * Runs the check services the context's type selects, then replaces the results saved earlier for
 * the same account table with the failures found now (t_bd_accountcheckrs).
 */
public class CheckHandle {

    private final ControlCheckCtx ctx;

    public CheckHandle(ControlCheckCtx ctx) {
        this.ctx = ctx;
    }

    public void handle() {
        for (Function<ControlCheckCtx, AbstractCheckSubscribeService> service : ctx.getCheckType().services) {
            service.apply(ctx).process();
        }
        List<Object[]> rows = new ArrayList<>();
        for (TaskExecutionResult r : ctx.getTaskExecutionResults()) {
            rows.add(new Object[]{ctx.getAccountTableId(), r.pair().getOrgId(), r.pair().getOrgName(),
                r.pair().getNumber(), r.result(), r.desc(), r.type()});
        }
        // Deleting before inserting means a run that finds no failures leaves the table with no
        // saved rows. Both statements use the fi route the check services share.
        DB.update(AbstractCheckSubscribeService.DB_ROUTE, "DELETE FROM t_bd_accountcheckrs WHERE faccounttableid = ?",
            new Object[]{ctx.getAccountTableId()});
        DB.executeBatch(AbstractCheckSubscribeService.DB_ROUTE, "INSERT INTO t_bd_accountcheckrs (faccounttableid, forgid, forgname,"
            + " faccountnumber, fresult, fdesc, ftype) VALUES (?, ?, ?, ?, ?, ?, ?)", rows);
    }
}
