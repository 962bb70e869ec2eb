// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.DataModel;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {
    private final String entityName;

    /**
     * A list of {@code entityName} whose grid "billlistap" has the page's selected rows, with a filter panel
     * "filtercontainerap"; the list form's own fields are a model over a new row of the form.
     */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, new DataModel(Store.newRow(formShowParameter.getFormId()), page), page);
        this.entityName = entityName;
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        billList.setView(this);
        billList.setEntityName(entityName);
        controls.put("billlistap", billList);
        FilterContainer filterContainer = new FilterContainer(entityName);
        filterContainer.setKey("filtercontainerap");
        controls.put("filtercontainerap", filterContainer);
    }

    /** The list reloads its rows from the store. */
    @Override
    public void updateView() {
        ((BillList) getControl("billlistap")).refresh();
    }
}
