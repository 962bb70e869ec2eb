// Stand-in for the host platform: a list is about to load its rows (or a filter field its options); plug-ins add filters and the order.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent {
    private final String fieldName;
    private List<QFilter> qFilters;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;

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

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
