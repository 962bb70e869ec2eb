// Stand-in for the host platform: the quick-add form of a lookup field is about to open.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeQuickAddNewEvent extends EventObject {
    private final FormShowParameter showParameter;

    public BeforeQuickAddNewEvent(Object source, FormShowParameter showParameter) {
        super(source);
        this.showParameter = showParameter;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }
}
