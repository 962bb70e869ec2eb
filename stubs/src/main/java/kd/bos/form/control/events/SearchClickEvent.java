// Stand-in for the host platform: the user searched with a common filter column of a list's filter panel.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final Map<String, List<Object>> currentCommonFilter;
    private final QFilter filter;

    /** The column's field and values under "FieldName" and "Value", and the condition they make (null: none). */
    public SearchClickEvent(Object source, Map<String, List<Object>> currentCommonFilter, QFilter filter) {
        super(source);
        this.currentCommonFilter = currentCommonFilter;
        this.filter = filter;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    /** The condition on that field, or null when the search sets none on it. */
    public QFilter getQFilter(String fieldName) {
        return currentCommonFilter.get("FieldName").contains(fieldName) ? filter : null;
    }
}
