// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {
    private final String entityName;

    /** A list of {@code entityName} whose grid "billlistap" has the page's selected rows, with a filter panel "filtercontainerap". */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, null, page);
        this.entityName = entityName;
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        controls.put("billlistap", billList);
        FilterContainer filterContainer = new FilterContainer(entityName);
        filterContainer.setKey("filtercontainerap");
        controls.put("filtercontainerap", filterContainer);
    }

    /** The list reloads its rows from the store. */
    @Override
    public void updateView() {
        page.shown.add("rows of " + entityName + ":\n" + Store.text(entityName));
    }
}
