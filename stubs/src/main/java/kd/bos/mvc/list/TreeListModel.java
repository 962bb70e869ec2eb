// Stand-in for the host platform: the nodes of a tree list, under the platform's root node.
package kd.bos.mvc.list;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {
    public static final String ROOT_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private final TreeNode root = new TreeNode("", ROOT_ID, "");

    public TreeNode getRoot() {
        return root;
    }
}
