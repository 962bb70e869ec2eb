// Stand-in for the host platform: the view of a tree list.
package kd.bos.list;

import kd.bos.mvc.list.TreeListModel;

public interface ITreeListView extends IListView {
    TreeListModel getTreeModel();
}
