// Stand-in for the host platform: a list's filter panel is set up; the plug-ins may drop fast-search fields.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> fastFilterColumns;

    public FilterContainerInitArgs(List<FilterColumn> fastFilterColumns) {
        this.fastFilterColumns = fastFilterColumns;
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }
}
