// Stand-in for the host platform: the edit control of a base data field, with its picker.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private List<QFilter> customQFilters = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeF7SelectListeners.add(listener);
    }

    /** The user opens the picker; false when a listener cancelled it. */
    public boolean f7(String sourceMethod) {
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, sourceMethod);
        beforeF7SelectListeners.forEach(listener -> listener.beforeF7Select(event));
        customQFilters = event.getCustomQFilters();
        return !event.isCancel();
    }

    /** The filters the listeners set on the picker's list when it was last opened. */
    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
