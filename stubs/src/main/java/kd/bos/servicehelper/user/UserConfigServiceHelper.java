// Stand-in for the host platform: a user's personal settings of a form, the data file's
// "bos_usersetting" rows (user, formid, setting).
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserConfigServiceHelper {
    public static String getSetting(long userId, String formId) {
        DynamicObject row = QueryServiceHelper.queryOne("bos_usersetting", "setting",
                new QFilter[]{new QFilter("user", "=", userId), new QFilter("formid", "=", formId)});
        return row == null ? null : row.getString("setting");
    }
}
