// Stand-in for the host platform: asked for the children of a node of a lazy tree.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
    void queryTreeNodeChildren(TreeNodeEvent evt);
}
