// Stand-in for the host platform: which base data an organization may use.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** The base data rows of the entity that the organization may use: those it created (field "createorg"). */
    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return new QFilter("createorg", "=", orgId);
    }
}
