// Stand-in for the host platform: the apps, read from the rows of "bos_app" ({id, number}).
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class AppMetadataCache {
    /** The app of that number, or null. */
    public static AppInfo getAppInfo(String number) {
        List<DynamicObject> apps = Store.select("bos_app", new QFilter[]{new QFilter("number", "=", number)});
        return apps.isEmpty() ? null : new AppInfo(apps.get(0).getString("id"));
    }
}
