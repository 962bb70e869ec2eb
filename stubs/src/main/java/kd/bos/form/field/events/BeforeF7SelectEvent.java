// Stand-in for the host platform: a base data field's picker is about to open; a listener may cancel it.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final String sourceMethod;
    private boolean cancel;
    private final List<QFilter> customQFilters = new ArrayList<>();

    /** sourceMethod: how the user asked, "click" on the picker button or "setItemByIdFromClient". */
    public BeforeF7SelectEvent(Object source, String sourceMethod) {
        super(source);
        this.sourceMethod = sourceMethod;
    }

    public String getSourceMethod() {
        return sourceMethod;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** The filters the picker's list applies besides its own; a listener adds to them. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
