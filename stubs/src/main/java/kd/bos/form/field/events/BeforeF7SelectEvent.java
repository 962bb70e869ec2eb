// Stand-in for the host platform: a lookup list is about to open; its source is the lookup field; listeners narrow its choices or cancel it.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final String sourceMethod;
    private boolean cancel;

    /** sourceMethod: how the user asked, "click" on the lookup button or "setItemByIdFromClient". */
    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter, String sourceMethod) {
        super(source);
        this.formShowParameter = formShowParameter;
        this.sourceMethod = sourceMethod;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    /** The filters the picker's list applies besides its own; a listener adds to them. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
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
}
