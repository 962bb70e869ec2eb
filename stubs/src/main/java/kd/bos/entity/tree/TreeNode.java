// Stand-in for the host platform: a node of a tree, with its labels and its children once they are loaded.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode implements Serializable {
    private String parentid;
    private String id;
    private String text;
    private Object data;
    private List<TreeNode> children = new ArrayList<>();
    private List<Map<String, String>> labelPara;
    private int labelShowType;
    private boolean leaf;

    private TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this(parentid, id, text, null);
    }

    public TreeNode(String parentid, String id, String text, Object data) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public String getParentid() {
        return parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        children.addAll(nodes);
    }

    /** Opens the node on the client; the stand-in shows every node. */
    public void setIsOpened(boolean isOpened) {
    }

    public List<Map<String, String>> getLabelPara() {
        return labelPara;
    }

    public void setLabelPara(List<TreeNodeLabel> labels) {
        labelPara = new ArrayList<>(labels);
    }

    public void setLabelShowType(int labelShowType) {
        this.labelShowType = labelShowType;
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

    /** The node as "text(id)", its labels in angle brackets, its loaded children (none: null or empty) in square brackets. */
    @Override
    public String toString() {
        StringBuilder labels = new StringBuilder();
        if (labelPara != null) {
            labelPara.forEach(label -> labels.append('<').append(label.get("label")).append('>'));
        }
        return text + "(" + id + ")" + labels + (children == null || children.isEmpty() ? "" : children.toString());
    }
}
