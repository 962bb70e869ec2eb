// Stand-in for the host platform: a tree view; shows the nodes added to it and tells its listeners of a click.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.stub.Page;

public class TreeView extends Control {
    private final Page page;
    private final List<TreeNodeClickListener> listeners = new ArrayList<>();
    private final List<TreeNode> roots = new ArrayList<>();
    private final TreeState treeState = new TreeState();
    private boolean multi = true;
    private boolean rootVisible = true;

    public TreeView(Page page) {
        this.page = page;
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        listeners.add(listener);
    }

    public TreeState getTreeState() {
        return treeState;
    }

    public void setMulti(boolean multi) {
        this.multi = multi;
    }

    public void setRootVisible(boolean rootVisible) {
        this.rootVisible = rootVisible;
    }

    public void addNode(TreeNode node) {
        roots.add(node);
        StringBuilder text = new StringBuilder("tree:");
        show(node, "\n", text);
        page.shown.add(text.toString());
    }

    /** The user clicks the node of that id: it becomes the focused node and the listeners are told. */
    public void click(String nodeId) {
        TreeNode node = roots.stream().map(root -> root.getTreeNode(nodeId)).filter(found -> found != null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no tree node " + nodeId));
        Map<String, Object> focus = new HashMap<>();
        focus.put("id", node.getId());
        focus.put("isParent", !node.getChildren().isEmpty());
        treeState.focusNode = focus;
        for (TreeNodeClickListener listener : listeners) {
            listener.treeNodeClick(new TreeNodeEvent(this));
        }
    }

    private static void show(TreeNode node, String indent, StringBuilder text) {
        text.append(indent).append(node.getText()).append(" [").append(node.getId()).append(']');
        if (node.getLabelPara() != null) {
            node.getLabelPara().forEach(label -> text.append(" (").append(label.get("label")).append(')'));
        }
        node.getChildren().forEach(child -> show(child, indent + "  ", text));
    }

    /** What the user has focused in the tree. */
    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
