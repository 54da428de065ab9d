// Stand-in for the platform (kd.bos): asks a query for distinct rows.
package kd.bos.orm.query;

public class WithDistinctable {
    private static final WithDistinctable INSTANCE = new WithDistinctable();

    public static WithDistinctable get() {
        return INSTANCE;
    }
}
