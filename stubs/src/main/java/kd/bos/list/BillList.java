// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows;
    private String orderBy;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
