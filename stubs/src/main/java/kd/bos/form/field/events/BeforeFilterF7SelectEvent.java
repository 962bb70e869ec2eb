// Stand-in for the host platform: a lookup of the list's filter panel is about to show its choices.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent {
    private final String fieldName;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BeforeFilterF7SelectEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
