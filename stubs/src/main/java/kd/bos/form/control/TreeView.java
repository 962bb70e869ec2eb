// Stand-in for the host platform: a tree control; the user focuses a node.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.tree.TreeNode;
import kd.bos.stub.Shown;

public class TreeView extends Control implements Shown {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void addNode(TreeNode node) {
        nodes.add(node);
    }

    /** Opens a node on the client; the stand-in shows every node. */
    public void expand(String nodeId) {
    }

    public TreeState getTreeState() {
        return treeState;
    }

    /** The user focuses the node of that id. */
    public void focus(String nodeId) {
        TreeNode node = find(nodes, nodeId);
        if (node == null) {
            throw new IllegalArgumentException("no node " + nodeId);
        }
        treeState.focusNode = new HashMap<>();
        treeState.focusNode.put("id", node.getId());
        treeState.focusNode.put("text", node.getText());
        treeState.focusNode.put("parentid", node.getParentId());
    }

    private static TreeNode find(List<TreeNode> nodes, String nodeId) {
        for (TreeNode node : nodes) {
            TreeNode found = node.getId().equals(nodeId) ? node : find(node.getChildren(), nodeId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public String shown() {
        return getKey() + ": " + text(nodes);
    }

    private static String text(List<TreeNode> nodes) {
        return nodes.stream().map(node -> node.getId() + " " + node.getText() + (node.getChildren().isEmpty() ? "" : " [" + text(node.getChildren()) + "]"))
                .collect(Collectors.joining(", "));
    }

    public static class TreeState {
        private Map<String, Object> focusNode;

        public Map<String, Object> getFocusNode() {
            return focusNode;
        }
    }
}
