// Stand-in for the host platform: a list is about to load its rows; the plug-ins add their conditions.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final String fieldName;
    private final List<QFilter> qFilters;
    private final List<QFilter> customQFilters = new ArrayList<>();

    /** For the list's rows (field null) or for the options of a filter field; the user's conditions. */
    public SetFilterEvent(String fieldName, List<QFilter> qFilters) {
        this.fieldName = fieldName;
        this.qFilters = qFilters;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
