// Stand-in for the platform (kd.bos): a database route; every route leads to the one H2 database.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute base = new DBRoute();

    public static DBRoute of(String routeKey) {
        return base;
    }
}
