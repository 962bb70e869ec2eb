// Stand-in for the host platform: a tree control; shows the nodes pushed to it and the focused node.
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;
import kd.bos.mvc.form.FormView;

public class TreeView extends Control {
    public void updateNode(TreeNode node) {
        ((FormView) getView()).show("tree:\n" + node.text(""));
    }

    public void focusNode(TreeNode node) {
        ((FormView) getView()).show("focused node: " + (node == null ? null : node.getId()));
    }
}
