// Stand-in for the host platform: a node of a tree view, with its children and labels.
package kd.bos.entity.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode implements Serializable {
    private final String parentId;
    private final String id;
    private final String text;
    private final Object data;
    private final List<TreeNode> children = new ArrayList<>();
    private List<Map<String, String>> labelPara;
    private int labelShowType;

    public TreeNode(String parentId, String id, String text) {
        this(parentId, id, text, null);
    }

    public TreeNode(String parentId, String id, String text, Object data) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
        this.data = data;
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

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public void addChildren(List<TreeNode> nodes) {
        children.addAll(nodes);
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

    /** This node or the first node below it with that id; null when there is none. */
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
}
