// Stand-in for the host platform: the org views, the data file's "bos_org_structure" rows (view, org).
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {
    /** The orgs of the view; the stand-in keeps no disabled orgs, so the flag changes nothing. */
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        return QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{new QFilter("view", "=", viewId)})
                .stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }
}
