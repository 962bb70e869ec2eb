// Stand-in for the host platform: the database an entity's tables lie in; the stand-in has one.
package kd.bos.db;

public class DBRoute {
    public static DBRoute of(String routeKey) {
        return new DBRoute();
    }
}
