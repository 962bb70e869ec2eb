package kd.ssc.task.formplugin.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Whether metadata is deployed in this tenant.
 */
public class MetadataUtil {
    /**
     * Whether a form of that number exists.
     */
    public static boolean existFormMeta(String formId) {
        return QueryServiceHelper.exists("bos_formmeta", new QFilter[]{new QFilter("number", "=", formId)});
    }
}
