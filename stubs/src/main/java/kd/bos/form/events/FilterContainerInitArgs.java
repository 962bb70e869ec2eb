// Stand-in for the host platform: the filter panel of a list is built; its fast-search and common filter columns.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final List<FilterColumn> fastFilterColumns;
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(List<FilterColumn> fastFilterColumns, List<FilterColumn> commonFilterColumns) {
        this.fastFilterColumns = fastFilterColumns;
        filterContainerInitEvent = new FilterContainerInitEvent(commonFilterColumns);
    }

    public List<FilterColumn> getFastFilterColumns() {
        return fastFilterColumns;
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }
}
