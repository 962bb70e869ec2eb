// Stand-in for the host platform: a node of a tree control.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String parentId;
    private final String id;
    private final String text;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    /** Opens the node on the client; the stand-in shows every node. */
    public void setIsOpened(boolean isOpened) {
    }

    public String getParentId() {
        return parentId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
