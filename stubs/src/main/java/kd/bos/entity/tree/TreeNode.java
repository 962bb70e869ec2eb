// Stand-in for the host platform: a node of a tree control.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String parentId;
    private final String id;
    private String text;
    private List<TreeNode> children;
    private Object data;
    private boolean leaf;
    private boolean opened;

    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChildren(List<TreeNode> nodes) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.addAll(nodes);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    public void setIsOpened(boolean opened) {
        this.opened = opened;
    }

    /** The node and its children, one a line, indented by depth, for the runner. */
    public String text(String indent) {
        StringBuilder text = new StringBuilder(indent + id + " " + this.text);
        if (children != null) {
            children.forEach(child -> text.append('\n').append(child.text(indent + "  ")));
        }
        return text.toString();
    }
}
