package kd.ssc.task.formplugin.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Questions about the metadata (forms and entities) deployed in this tenant.
 */
public class MetadataUtil {

    /**
     * Whether a form of that number exists.
     */
    public static boolean existFormMeta(String formId) {
        // Matches the form number exactly. Only existence is asked, and no row is loaded.
        return QueryServiceHelper.exists("bos_formmeta", new QFilter[]{new QFilter("number", "=", formId)});
    }

    /**
     * Whether the tenant has an entity of that number (a row of bos_entityobject).
     */
    public static boolean existEntity(String entityNumber) {
        // Matches the entity number exactly. Only existence is asked.
        return QueryServiceHelper.exists("bos_entityobject", new QFilter[]{new QFilter("number", "=", entityNumber)});
    }
}
