// Stand-in for the host platform: a control of a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.mvc.form.FormView;

public class Control {
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private String key;
    private IFormView view;
    private boolean visible = true;
    private int visibleIntegerVal;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getVisibleIntegerVal() {
        return visibleIntegerVal;
    }

    public void setVisibleIntegerVal(int visibleIntegerVal) {
        this.visibleIntegerVal = visibleIntegerVal;
    }

    /** Records what the control shows the user. */
    protected void show(String text) {
        ((FormView) view).show(text);
    }

    /** A listener already told of this control's clicks is not added twice. */
    public void addClickListener(ClickListener listener) {
        if (!clickListeners.contains(listener)) {
            clickListeners.add(listener);
        }
    }

    /** The user clicks the control: its click listeners are told, unless one cancels the click before. */
    public void click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener listener : clickListeners) {
            listener.beforeClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ClickListener listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
