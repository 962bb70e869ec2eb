// Stand-in for the host platform: a tree control; shows its nodes and the focus.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.stub.Page;

public class TreeView extends Control {
    private final Page page;
    private final List<TreeNodeClickListener> clickListeners = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public TreeView(Page page) {
        this.page = page;
        page.tree = this;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        clickListeners.add(listener);
    }

    /** The stand-in has no expand arrow: a node's children are loaded by its click. */
    public void addTreeNodeQueryListener(TreeNodeQueryListener listener) {
    }

    public void addNode(TreeNode node) {
        page.shown.add("tree: " + node);
    }

    public void updateNode(TreeNode node) {
        page.shown.add("tree node: " + node);
    }

    public void expand(String nodeId) {
        page.shown.add("expanded: " + nodeId);
    }

    public void focusNode(TreeNode node) {
        treeState.focusNodeId = node.getId();
        page.shown.add("focused: " + node.getId());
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
        treeState.focusNodeId = nodeId;
        treeNodeClick(null, nodeId);
    }

    public static class TreeState {
        private String focusNodeId;

        public String getFocusNodeId() {
            return focusNodeId;
        }
    }
}
