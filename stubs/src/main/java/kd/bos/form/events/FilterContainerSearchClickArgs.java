// Stand-in for the host platform: the user searched with the filter panel's values.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs {
    private final List<QFilter> qFilters;
    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public FilterContainerSearchClickArgs(List<QFilter> qFilters, Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.qFilters = qFilters;
        this.filterValues = filterValues;
    }

    /** The condition on that field, or null. */
    public QFilter getQFilter(String fieldName) {
        return qFilters.stream().filter(filter -> filter.getProperty().equals(fieldName)).findFirst().orElse(null);
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }
}
