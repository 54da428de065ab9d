package kd.fi.bd.checktools.account.check;

import java.util.List;
import java.util.function.Function;

import kd.fi.bd.checktools.account.check.service.VersionDateCheckSubscribeServiceImpl;

/**
 * Which account checks to run; each type names the check services it selects.
 */
public enum AccountCheckType {
    ALL(List.of(VersionDateCheckSubscribeServiceImpl::new));

    final List<Function<ControlCheckCtx, AbstractCheckSubscribeService>> services;

    AccountCheckType(List<Function<ControlCheckCtx, AbstractCheckSubscribeService>> services) {
        this.services = services;
    }
}
