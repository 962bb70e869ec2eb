// Stand-in for the host platform: finds the first org whose name holds the text in the page's cached lazy
// tree, loading the nodes on its path, then focuses it (and clicks it when asked).
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.stub.Store;

public class OrgTreeUtils {
    public static void searchFromLazyOrgTree(OrgTreeSearchParam param) {
        TreeNode root = SerializationUtils.fromJsonString(param.getView().getPageCache().get(param.getCacheKey()), TreeNode.class);
        for (DynamicObject org : Store.select("bos_org", new QFilter[]{new QFilter("name", "like", "%" + param.getSearchText() + "%")})) {
            TreeNode node = root;
            for (String id : path(org.getPkValue().toString(), param.getOrgViewNumber())) {
                if (node == null) {
                    break;
                }
                TreeNode found = node.getTreeNode(id);
                if (found == null) {
                    OrgTreeParam children = new OrgTreeParam();
                    children.setId(Long.parseLong(node.getId()));
                    children.setOrgViewNumber(param.getOrgViewNumber());
                    node.setChildren(OrgUnitServiceHelper.getTreeChildren(children));
                    found = node.getTreeNode(id);
                }
                node = found;
            }
            if (node != null) {
                param.getView().getPageCache().put(param.getCacheKey(), SerializationUtils.toJsonString(root));
                param.getTreeView().updateNode(root);
                param.getTreeView().focusNode(node);
                if (param.isClickNode()) {
                    param.getTreeView().treeNodeClick(node.getParentid(), node.getId());
                }
                return;
            }
        }
        param.getView().showTipNotification("nothing found: " + param.getSearchText());
    }

    /** The org ids from below the cached root down to the org, in the view. */
    private static List<String> path(String org, String view) {
        List<String> path = new ArrayList<>();
        for (String id = org; !"0".equals(id); ) {
            path.add(0, id);
            List<DynamicObject> rows = Store.select("bos_org_structure", new QFilter[]{new QFilter("view", "=", view), new QFilter("org", "=", id)});
            id = rows.isEmpty() ? "0" : String.valueOf(rows.get(0).getLong("parent"));
        }
        return path;
    }
}
