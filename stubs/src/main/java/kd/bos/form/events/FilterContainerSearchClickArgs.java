// Stand-in for the host platform: the user searched with the filter panel; the common filter just set
// ("FieldName" and "Value" lists), the panel's conditions and the values chosen on it.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs {
    private final Map<String, List<Object>> currentCommonFilter;
    private final List<QFilter> qFilters;
    private final Map<String, List<Map<String, List<Object>>>> filterValues;

    public FilterContainerSearchClickArgs(Map<String, List<Object>> currentCommonFilter, List<QFilter> qFilters,
            Map<String, List<Map<String, List<Object>>>> filterValues) {
        this.currentCommonFilter = currentCommonFilter;
        this.qFilters = qFilters;
        this.filterValues = filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    /** The condition on that field, or null. */
    public QFilter getQFilter(String fieldName) {
        return qFilters.stream().filter(filter -> filter.getProperty().equals(fieldName)).findFirst().orElse(null);
    }

    /**
     * The panel's chosen values: under "customfilter" one map a field, its "FieldName" and its "Value"; a
     * field removed here, or whose value is made "", no longer filters the list.
     */
    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }
}
