// Stand-in for the host platform: a list is about to load its rows; listeners add the conditions they must meet.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SetFilterEvent extends EventObject {
    private final List<QFilter> qFilters = new ArrayList<>();

    public SetFilterEvent(Object source) {
        super(source);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
