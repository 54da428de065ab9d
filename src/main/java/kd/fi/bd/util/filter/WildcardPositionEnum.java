package kd.fi.bd.util.filter;

/**
 * Where a like pattern has its wildcard.
 */
public enum WildcardPositionEnum {
    Pre_Suffix(true, true);

    final boolean prefix;
    final boolean suffix;

    WildcardPositionEnum(boolean prefix, boolean suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }
}
