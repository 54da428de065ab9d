package kd.fi.bd.threads;

/**
 * Each category has its own thread pool.
 */
public enum ThreadCategoryEnum {
    FI_TEMP
}
