package kd.ssc.task.formplugin.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Questions about the entities the tenant has.
 */
public class MetadataUtil {

    /**
     * Whether the tenant has an entity of that number (a row of bos_entityobject).
     */
    public static boolean existEntity(String entityNumber) {
        return QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number", "=", entityNumber)});
    }
}
