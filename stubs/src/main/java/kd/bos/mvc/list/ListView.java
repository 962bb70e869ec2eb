// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.stub.Store;

public class ListView implements IListView {
    private final String entityName;
    private final BillList billList;
    private final List<String> shown;

    /** A list of {@code entityName} whose grid has {@code selectedRows}; what it shows goes to {@code shown}. */
    public ListView(String entityName, ListSelectedRowCollection selectedRows, List<String> shown) {
        this.entityName = entityName;
        this.billList = new BillList(selectedRows);
        this.shown = shown;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return "billlistap".equals(key) ? (T) billList : null;
    }

    @Override
    public void showTipNotification(String message) {
        shown.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        shown.add("success: " + message);
    }

    /** The list reloads its rows from the store. */
    @Override
    public void updateView() {
        shown.add("rows of " + entityName + ":\n" + Store.text(entityName));
    }
}
