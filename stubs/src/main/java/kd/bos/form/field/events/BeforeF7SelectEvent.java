// Stand-in for the host platform: a lookup list is about to open; its source is the lookup field.
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class BeforeF7SelectEvent extends EventObject {
    private final FormShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, FormShowParameter formShowParameter) {
        super(source);
        this.formShowParameter = formShowParameter;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
