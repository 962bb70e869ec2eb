// Stand-in for the host platform: the filters a list is opened with.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    /** Every filter the list applies. */
    public List<QFilter> all() {
        List<QFilter> all = new ArrayList<>(qFilters);
        all.add(filter);
        return all;
    }
}
