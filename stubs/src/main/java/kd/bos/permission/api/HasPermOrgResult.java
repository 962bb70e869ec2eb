// Stand-in for the host platform: the organizations on which a user holds a permission.
package kd.bos.permission.api;

import java.util.List;

public interface HasPermOrgResult {
    List<Long> getHasPermOrgs();
}
