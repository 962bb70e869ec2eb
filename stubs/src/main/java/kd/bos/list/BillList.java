// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }
}
