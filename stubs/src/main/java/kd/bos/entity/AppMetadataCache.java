// Stand-in for the host platform: the apps, the data file's "bos_app" rows (id, number).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AppMetadataCache {
    /** The app of that number, or null. */
    public static AppInfo getAppInfo(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_app", "id", new QFilter[]{new QFilter("number", "=", appNumber)});
        return app == null ? null : new AppInfo(app.getString("id"));
    }
}
