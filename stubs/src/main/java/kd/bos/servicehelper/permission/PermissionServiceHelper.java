// Stand-in for the host platform: permissions, answered from the data file: the user's "permOrgs" (none given:
// all orgs), "allPermOrgs" (true: every org) and the rows of "perm_userperm" ({user, app, entity, permitem}).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.stub.Store;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and(new QFilter("app", "=", appId))
                .and(new QFilter("entity", "=", entityNum)).and(new QFilter("permitem", "=", permItemId));
        return !Store.select("perm_userperm", new QFilter[]{filter}).isEmpty();
    }

    /** 1 when the user holds the function permission (a "perm_userperm" row) on an organization of its "permOrgs" (none given: all), else 0. */
    public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        HasPermOrgResult orgs = getUserHasPermOrgs(userId, false);
        boolean onOrg = orgs.hasAllOrgPerm() || orgs.getHasPermOrgs().contains(orgId);
        return onOrg && checkPermission(userId.longValue(), appId, entityNum, permItemId) ? 1 : 0;
    }

    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        if (userId != Store.user().getLongValue("id")) {
            return new HasPermOrgResult(false, new ArrayList<>());
        }
        if (!Store.user().containsKey("permOrgs")) {
            return new HasPermOrgResult(true, new ArrayList<>());
        }
        List<Long> orgs = Store.user().getJSONArray("permOrgs").toJavaList(Long.class);
        return new HasPermOrgResult(false, orgs);
    }

    /** The data file's user holds the permission on the organizations of its "permOrgs" (or on all); any other user on none. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewId, String appId, String entityNum, String permItemId) {
        if (Store.user().getLongValue("id") != userId) {
            return new HasPermOrgResult(false, new ArrayList<>());
        }
        List<Long> orgs = new ArrayList<>();
        if (Store.user().containsKey("permOrgs")) {
            orgs.addAll(Store.user().getJSONArray("permOrgs").toJavaList(Long.class));
        }
        return new HasPermOrgResult(Store.user().getBooleanValue("allPermOrgs"), orgs);
    }
}
