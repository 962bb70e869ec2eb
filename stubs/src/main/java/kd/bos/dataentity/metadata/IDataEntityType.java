// Stand-in for the host platform: the type of a data entity.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    /** The stand-in keeps every entity in one database. */
    default String getDBRouteKey() {
        return "stub";
    }
}
