// Stand-in for the host platform: a part of a list's filter panel and its fields.
package kd.bos.filter;

import java.util.List;

import kd.bos.form.control.Control;

public class FastSearchGridView extends Control {
    private final List<FilterColumn> filterColumns;

    public FastSearchGridView(List<FilterColumn> filterColumns) {
        this.filterColumns = filterColumns;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
    }
}
