// Stand-in for the host platform: a search in a lazily loaded organisation tree whose nodes a page caches.
package kd.bos.org.model;

import kd.bos.form.IFormView;
import kd.bos.form.control.TreeView;

public class OrgTreeSearchParam {
    private final String searchText;
    private final IFormView view;
    private final TreeView treeView;
    private final String cacheKey;
    private final String orgViewNumber;
    private boolean clickNode;

    public OrgTreeSearchParam(String searchText, IFormView view, TreeView treeView, String cacheKey, String orgViewNumber) {
        this.searchText = searchText;
        this.view = view;
        this.treeView = treeView;
        this.cacheKey = cacheKey;
        this.orgViewNumber = orgViewNumber;
    }

    public String getSearchText() {
        return searchText;
    }

    public IFormView getView() {
        return view;
    }

    public TreeView getTreeView() {
        return treeView;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public boolean isClickNode() {
        return clickNode;
    }

    public void setClickNode(boolean clickNode) {
        this.clickNode = clickNode;
    }
}
