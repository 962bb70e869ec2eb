// Stand-in for the host platform: the organisation views, read from the rows of "bos_org_structure"
// ({org, parent, view}; parent 0 at a view's root) and the organisations of "bos_org".
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class OrgUnitServiceHelper {
    /** The orgs of the view; the stand-in keeps no disabled orgs, so the flag changes nothing. */
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        return Store.select("bos_org_structure", new QFilter[]{new QFilter("view", "=", viewId)})
                .stream().map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }

    /** The org of the param's id (0: the view's root); in range, it must meet the filters itself, else some org below it must. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        QFilter filter = new QFilter("view", "=", param.getOrgViewNumber())
                .and(param.getId() == 0 ? new QFilter("parent", "=", 0L) : new QFilter("org", "=", param.getId()));
        for (DynamicObject row : Store.select("bos_org_structure", new QFilter[]{filter})) {
            long org = row.getLong("org");
            if (param.isBuildRootNodeInRange() ? meets(org, param) : shown(org, param)) {
                return new TreeNode(param.getId() == 0 ? "" : String.valueOf(row.getLong("parent")), String.valueOf(org), row.getString("org.name"));
            }
        }
        return null;
    }

    /** The children of the param's org in its view that meet the filters or have an org below them that does. */
    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        List<TreeNode> children = new ArrayList<>();
        for (DynamicObject row : children(param.getId(), param.getOrgViewNumber())) {
            if (shown(row.getLong("org"), param)) {
                children.add(new TreeNode(String.valueOf(param.getId()), String.valueOf(row.getLong("org")), row.getString("org.name")));
            }
        }
        return children;
    }

    private static List<DynamicObject> children(long org, String view) {
        return Store.select("bos_org_structure", new QFilter[]{new QFilter("view", "=", view), new QFilter("parent", "=", org)});
    }

    private static boolean shown(long org, OrgTreeParam param) {
        return meets(org, param) || children(org, param.getOrgViewNumber()).stream().anyMatch(row -> shown(row.getLong("org"), param));
    }

    private static boolean meets(long org, OrgTreeParam param) {
        DynamicObject row = Store.find("bos_org", org);
        return row != null && param.getCustomFilterList().stream().allMatch(filter -> filter.test(row));
    }
}
