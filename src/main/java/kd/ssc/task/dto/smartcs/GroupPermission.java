/*
 * Pairs a permission item id with a multilingual description and checks whether the current user
 * holds that permission on som_smartcs_staff for a given shared service center. checkPermission
 * returns null when the permission is held and a localized message naming the permission
 * otherwise.
 */
package kd.ssc.task.dto.smartcs;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.enums.MultiLangEnumBridge;

import org.apache.commons.lang3.StringUtils;

public class GroupPermission {

  private String permissionId;

  private MultiLangEnumBridge bridge;

  public GroupPermission(String permissionId, MultiLangEnumBridge bridge) {
    super();
    this.permissionId = permissionId;
    this.bridge = bridge;
  }

  public String getPermissionId() {
    return permissionId;
  }


  public String getDescription() {
    return bridge.loadKDString();
  }

  public String checkPermission(String appId, long sscId) {
    // A blank appId falls back to som; the given key is then replaced by the id from its app info
    // before the check.
    if (StringUtils.isBlank(appId)) {
      appId = "som";
    }
    appId = AppMetadataCache.getAppInfo(appId).getId();
    long currUserId = RequestContext.get().getCurrUserId();
    int valid = PermissionServiceHelper.checkPermission(Long.valueOf(currUserId), Long.valueOf(sscId), appId, "som_smartcs_staff", permissionId);
    // A result of 0 is treated as no permission; any other value makes the method return null.
    if (valid == 0) {
      return String.format(ResManager.loadKDString("无“人员管理”的“%s”权限，请联系管理员。", "GroupPermission_0", "ssc-task-formplugin", new Object[0]),
          this.getDescription());
    }
    return null;
  }
}
