// Stand-in for the host platform: a control of a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** A listener already told of this control's clicks is not added twice. */
    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** The user clicks the control: its click listeners are told. */
    public void click() {
        for (ClickListener listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
