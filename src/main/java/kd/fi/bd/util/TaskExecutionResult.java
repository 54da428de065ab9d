package kd.fi.bd.util;

import kd.fi.bd.vo.AccountOrgPairVO;

/**
 * One result of a check task on an account of an organisation: the result ("failed"), its
 * description and the check type that produced it.
 */
public record TaskExecutionResult(AccountOrgPairVO pair, String result, String desc, String type) {

    public static TaskExecutionResult failed(AccountOrgPairVO pair, String desc, String type) {
        return new TaskExecutionResult(pair, "failed", desc, type);
    }
}
