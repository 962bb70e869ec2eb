// Stand-in for the host platform: the filter panel of a list is built; its common filter columns.
package kd.bos.form.events;

import java.util.List;

import kd.bos.filter.FilterColumn;

public class FilterContainerInitArgs {
    private final FilterContainerInitEvent filterContainerInitEvent;

    public FilterContainerInitArgs(List<FilterColumn> commonFilterColumns) {
        filterContainerInitEvent = new FilterContainerInitEvent(commonFilterColumns);
    }

    public FilterContainerInitEvent getFilterContainerInitEvent() {
        return filterContainerInitEvent;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return filterContainerInitEvent.getCommonFilterColumns();
    }
}
