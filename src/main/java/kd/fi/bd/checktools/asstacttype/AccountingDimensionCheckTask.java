package kd.fi.bd.checktools.asstacttype;

/**
 * 核算维度检查任务 (only its name is used, for a logger).
 */
public class AccountingDimensionCheckTask {
}
