// Stand-in for the host platform: the database an entity's tables lie in; the stand-in has one.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }
}
