package kd.ssc.task.formplugin.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Permissions of the shared service centres.
 */
public class SscUtil {

    /** The organization view of the shared service centres. */
    private static final String SSC_VIEW = "12";

    /** The permission item to view. */
    private static final String VIEW_PERMISSION = "47150e89000000ac";

    /**
     * The shared service centres on which the user may view the entity (a menu) of the app: all centres of the
     * view when the user holds every organization.
     */
    public static List<Long> getAllPermSSC(long userId, String entityNumber, String appId) {
        // The permission is asked on the centre view for this app and entity, with the view
        // permission item.
        HasPermOrgResult permOrgs = PermissionServiceHelper.getAllPermOrgs(userId, SSC_VIEW, appId, entityNumber, VIEW_PERMISSION);
        // A user holding every organisation gets all centres of the view instead of the result's
        // own list.
        if (permOrgs.hasAllOrgPerm()) {
            return new ArrayList<>(OrgUnitServiceHelper.getAllOrgByViewId(Long.parseLong(SSC_VIEW), false));
        }
        // Copied into a new list, so callers may change it.
        return new ArrayList<>(permOrgs.getHasPermOrgs());
    }
}
