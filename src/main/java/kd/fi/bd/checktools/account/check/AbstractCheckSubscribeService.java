package kd.fi.bd.checktools.account.check;

import kd.bos.db.DBRoute;

/**
 * One account check; it adds its failures to the context.
 */
public abstract class AbstractCheckSubscribeService {

    protected static final DBRoute DB_ROUTE = DBRoute.of("fi");

    protected final ControlCheckCtx ctx;

    protected AbstractCheckSubscribeService(ControlCheckCtx ctx) {
        this.ctx = ctx;
    }

    protected abstract boolean process();
}
