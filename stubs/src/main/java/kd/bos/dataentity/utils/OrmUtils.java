// Stand-in for the host platform: the entity type of a Java class, named by the class.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> type) {
        return type::getName;
    }
}
