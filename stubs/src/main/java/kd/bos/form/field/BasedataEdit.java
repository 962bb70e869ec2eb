// Stand-in for the host platform: a lookup field; before it shows its choices the listeners narrow them.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the lookup: the conditions the listeners put on its choices. */
    public List<QFilter> beforeF7Select() {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        return event.getCustomQFilters();
    }
}
