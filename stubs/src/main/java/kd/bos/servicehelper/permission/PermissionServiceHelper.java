// Stand-in for the host platform: permission checks, answered from the data file's user.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Store;

public class PermissionServiceHelper {
    /** The data file's user holds the permission on the organizations of its "permOrgs"; any other user on none. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        if (Store.user().getLongValue("id") == userId && Store.user().containsKey("permOrgs")) {
            orgs.addAll(Store.user().getJSONArray("permOrgs").toJavaList(Long.class));
        }
        return () -> orgs;
    }
}
