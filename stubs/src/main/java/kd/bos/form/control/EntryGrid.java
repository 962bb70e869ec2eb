// Stand-in for the host platform: the grid of an entry, with the rows the user selected (by index).
package kd.bos.form.control;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class EntryGrid extends AbstractGrid {
    private final ListSelectedRowCollection selectedRows;

    public EntryGrid(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public int[] getSelectRows() {
        return selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).mapToInt(index -> ((Number) index).intValue()).toArray();
    }
}
