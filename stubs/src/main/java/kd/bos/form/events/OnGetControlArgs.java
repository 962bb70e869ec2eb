// Stand-in for the host platform: a custom control is looked up; a plug-in may hand another in its place.
package kd.bos.form.events;

import kd.bos.form.control.Control;

public class OnGetControlArgs {
    private final String key;
    private Control control;

    public OnGetControlArgs(String key, Control control) {
        this.key = key;
        this.control = control;
    }

    public String getKey() {
        return key;
    }

    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }
}
