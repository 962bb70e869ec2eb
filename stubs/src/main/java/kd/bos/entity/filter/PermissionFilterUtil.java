// Stand-in for the host platform: data permission; the user may see the organisations of the data file's "permOrgs".
package kd.bos.entity.filter;

import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class PermissionFilterUtil {
    /** The organisations the user may use as the main organisation of the entity. */
    public static QFilter getMainOrgFilter(BasedataProp mainOrgProp, String entityNum, String appId) {
        return new QFilter("id", "in", Store.user().getJSONArray("permOrgs"));
    }
}
