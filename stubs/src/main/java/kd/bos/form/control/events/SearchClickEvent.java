// Stand-in for the host platform: the user searched with a common filter column of a list's filter panel.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final List<QFilter> qFilters;

    /** The column's field and values under "FieldName" and "Value", and the conditions the panel makes. */
    public SearchClickEvent(Object source, Map<String, List<Object>> currentCommonFilter, List<QFilter> qFilters) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.qFilters = qFilters;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    /** The condition on that field, or null when the panel sets none on it. */
    public QFilter getQFilter(String fieldName) {
        return qFilters.stream().filter(filter -> filter.getProperty().equals(fieldName)).findFirst().orElse(null);
    }
}
