// Stand-in for the host platform: a list view, its selected rows, and the list form whose layout it shows.
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.stub.Page;

public abstract class AbstractListView extends FormView implements IListView {
    private String billFormId;

    protected AbstractListView(FormShowParameter formShowParameter, IDataModel model, Page page) {
        super(formShowParameter, model, page);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return page.selectedRows;
    }

    /** The row the user selected last, or null. */
    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return page.selectedRows.isEmpty() ? null : page.selectedRows.get(page.selectedRows.size() - 1);
    }

    @Override
    public void clearSelection() {
        page.selectedRows.clear();
        page.shown.add("selected: none");
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}
