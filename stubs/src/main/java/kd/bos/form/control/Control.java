// Stand-in for the host platform: a control of a form.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.stub.Page;

public class Control {
    private final List<ClickListener> clickListeners = new ArrayList<>();
    private String key;
    private Page page;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** The page whose user sees what the control shows. */
    public void setPage(Page page) {
        this.page = page;
    }

    protected void show(String text) {
        page.shown.add(text);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control: its click listeners are told. */
    public void click() {
        for (ClickListener listener : clickListeners) {
            listener.click(new EventObject(this));
        }
    }
}
