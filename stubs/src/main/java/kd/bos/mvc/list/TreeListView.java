// Stand-in for the host platform: a tree list: a form with a model, a tree "treeview" over the tree model,
// and the tree's events.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.stub.Page;

public class TreeListView extends AbstractListView implements ITreeListView {
    private final TreeListModel treeModel = new TreeListModel();

    /** The tree's clicks go to the tree-list plug-ins, as the host routes them. */
    public TreeListView(FormShowParameter formShowParameter, IDataModel model, Page page) {
        super(formShowParameter, model, page);
        TreeView tree = new TreeView(page);
        tree.setKey("treeview");
        addControl(tree, (Container) getRootControl());
        tree.addTreeNodeClickListener(event -> fire(plugin -> plugin.treeNodeClick(event)));
    }

    @Override
    public TreeListModel getTreeModel() {
        return treeModel;
    }

    /** The tree is set up, then its root expanded: the plug-ins give the root's children. */
    public void initializeTree(EventObject event) {
        fire(plugin -> plugin.initializeTree(event));
        RefreshNodeEvent refresh = new RefreshNodeEvent(this, TreeListModel.ROOT_ID);
        fire(plugin -> plugin.refreshNode(refresh));
        treeModel.getRoot().setChildren(refresh.getChildNodes());
    }

    /** The tree as it stands. */
    @Override
    public void updateView() {
        page.shown.add("tree: " + treeModel.getRoot());
    }

    private void fire(Consumer<StandardTreeListPlugin> event) {
        for (AbstractFormPlugin plugin : new ArrayList<>(page.plugins)) {
            if (plugin instanceof StandardTreeListPlugin) {
                event.accept((StandardTreeListPlugin) plugin);
            }
        }
    }
}
