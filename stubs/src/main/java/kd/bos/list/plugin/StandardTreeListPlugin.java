// Stand-in for the host platform: the base of tree-list plug-ins; the runner fires the tree's events.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.mvc.list.TreeListModel;

public abstract class StandardTreeListPlugin extends AbstractListPlugin {
    protected ITreeListView treeListView;

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        treeListView = view instanceof ITreeListView ? (ITreeListView) view : null;
    }

    public ITreeListView getTreeListView() {
        return treeListView;
    }

    public TreeListModel getTreeModel() {
        return treeListView.getTreeModel();
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void treeNodeClick(TreeNodeEvent e) {
    }
}
