// Stand-in for the host platform: a lookup field of a form.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeQuickAddNewListener> quickAddNewListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        f7Listeners.add(listener);
    }

    public void addBeforeQuickAddNewListener(BeforeQuickAddNewListener listener) {
        quickAddNewListeners.add(listener);
    }

    /** The user opens the lookup list: its listeners are told first. */
    public void beforeF7Select(BeforeF7SelectEvent event) {
        f7Listeners.forEach(listener -> listener.beforeF7Select(event));
    }

    /** The user opens the quick-add form: its listeners are told first. */
    public void beforeQuickAddNew(BeforeQuickAddNewEvent event) {
        quickAddNewListeners.forEach(listener -> listener.beforeQuickAddNew(event));
    }
}
