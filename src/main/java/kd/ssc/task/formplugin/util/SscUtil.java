package kd.ssc.task.formplugin.util;

import java.util.ArrayList;
import java.util.List;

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
     * The shared service centres on which the user may view the entity (a menu) of the app.
     */
    public static List<Long> getAllPermSSC(long userId, String entityNumber, String appId) {
        return new ArrayList<>(PermissionServiceHelper.getAllPermOrgs(userId, SSC_VIEW, appId, entityNumber, VIEW_PERMISSION)
                .getHasPermOrgs());
    }
}
