// Stand-in for the host platform: a tree node is expanded; the plug-ins give its children.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class RefreshNodeEvent extends EventObject {
    private final Object nodeId;
    private List<TreeNode> childNodes;

    public RefreshNodeEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public List<TreeNode> getChildNodes() {
        return childNodes;
    }

    public void setChildNodes(List<TreeNode> childNodes) {
        this.childNodes = childNodes;
    }
}
