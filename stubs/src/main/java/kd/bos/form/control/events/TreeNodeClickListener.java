// Stand-in for the host platform: told when a tree node is clicked.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent event);
}
