// Stand-in for the host platform: the user searched with the filter panel; the common filter just set
// ("FieldName" and "Value" lists) and the values chosen on the panel by field.
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

public class FilterContainerSearchClickArgs {
    private final Map<String, List<Object>> currentCommonFilter;
    private final Map<String, List<Object>> filterValues;

    public FilterContainerSearchClickArgs(Map<String, List<Object>> currentCommonFilter, Map<String, List<Object>> filterValues) {
        this.currentCommonFilter = currentCommonFilter;
        this.filterValues = filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    /** The panel's chosen values by field name; a field removed here no longer filters the list. */
    public Map<String, List<Object>> getFilterValues() {
        return filterValues;
    }
}
