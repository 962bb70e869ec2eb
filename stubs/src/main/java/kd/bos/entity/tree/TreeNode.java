// Stand-in for the host platform: a node of a tree, with its children once they are loaded.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private List<TreeNode> children = new ArrayList<>();

    private TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** This node or the first node below it with that id, or null. */
    public TreeNode getTreeNode(String nodeId) {
        if (id.equals(nodeId)) {
            return this;
        }
        for (TreeNode child : children) {
            TreeNode found = child.getTreeNode(nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The node as "text(id)", its loaded children in brackets. */
    @Override
    public String toString() {
        return text + "(" + id + ")" + (children.isEmpty() ? "" : children.toString());
    }
}
