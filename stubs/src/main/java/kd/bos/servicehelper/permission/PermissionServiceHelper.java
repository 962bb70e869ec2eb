// Stand-in for the host platform: permissions, answered from the data file's user: "allPermOrgs"
// (true: every org) and "permOrgs" (the org ids).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Store;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewId, String appId, String entityNum, String permItemId) {
        if (Store.user().getLongValue("id") != userId) {
            return new HasPermOrgResult(false, new ArrayList<>());
        }
        List<Long> orgs = Store.user().containsKey("permOrgs") ? Store.user().getJSONArray("permOrgs").toJavaList(Long.class) : new ArrayList<>();
        return new HasPermOrgResult(Store.user().getBooleanValue("allPermOrgs"), orgs);
    }
}
