// Stand-in for the host platform: told when the user clicks a tree node.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    void treeNodeClick(TreeNodeEvent e);
}
