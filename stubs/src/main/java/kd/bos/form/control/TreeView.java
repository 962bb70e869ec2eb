// Stand-in for the host platform: a tree control; shows its nodes and the focus, and tells its listeners of a click.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.stub.Page;

public class TreeView extends Control {
    private final Page page;
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final List<TreeNode> roots = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public TreeView(Page page) {
        this.page = page;
        page.tree = this;
    }

    /** The platform makes its controls anew for each request; here a listener added again is the same one. */
    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** The stand-in has no expand arrow: a node's children are loaded by its click. */
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
    }

    /** The stand-in shows every node; single or multiple choice makes no difference to it. */
    public void setMulti(boolean multi) {
    }

    /** The stand-in shows the root, visible or not. */
    public void setRootVisible(boolean rootVisible) {
    }

    public void addNode(TreeNode node) {
        roots.add(node);
        page.shown.add("tree: " + node);
    }

    public void updateNode(TreeNode node) {
        page.shown.add("tree node: " + node);
    }

    public void expand(String nodeId) {
        page.shown.add("expanded: " + nodeId);
    }

    /** Focuses the node; a null node focuses none. */
    public void focusNode(TreeNode node) {
        String nodeId = node == null ? null : node.getId();
        treeState.focus(nodeId, node);
        page.shown.add("focused: " + nodeId);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** A click on the node, as the client sends it: the click listeners are told. */
    public void treeNodeClick(String parentId, String nodeId) {
        for (TreeNodeClickListener listener : new ArrayList<>(clickListeners)) {
            listener.treeNodeClick(new TreeNodeEvent(this, nodeId));
        }
    }

    /** The user clicks a node: the focus moves to it, then the click listeners are told. */
    public void click(String nodeId) {
        TreeNode node = roots.stream().map(root -> root.getTreeNode(nodeId)).filter(found -> found != null).findFirst().orElse(null);
        treeState.focus(nodeId, node);
        treeNodeClick(null, nodeId);
    }

    /** What the user has focused in the tree: the node's id, whether it has children, and its text and parent's id once it is shown. */
    public static class TreeState {
        private Map<String, Object> focusNode;

        private void focus(String nodeId, TreeNode node) {
            focusNode = new HashMap<>();
            focusNode.put("id", nodeId);
            focusNode.put("isParent", node != null && node.getChildren() != null && !node.getChildren().isEmpty());
            if (node != null) {
                focusNode.put("text", node.getText());
                focusNode.put("parentid", node.getParentid());
            }
        }

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }

        public String getFocusNodeId() {
            return focusNode == null ? null : (String) focusNode.get("id");
        }
    }
}
