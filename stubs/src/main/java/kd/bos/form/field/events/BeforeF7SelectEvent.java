// Stand-in for the host platform: a lookup list is about to open; its source is the lookup field, and a listener may cancel it.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;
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
