// Stand-in for the host platform: a tab control; the user selecting one of its tabs is told to its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.mvc.form.FormView;

public class Tab extends Control {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** Shows that tab, as the code asks; no event. */
    public void activeTab(String tabKey) {
        ((FormView) getView()).show("tab shown: " + tabKey);
    }

    /** The user selects a tab. */
    public void select(String tabKey) {
        for (TabSelectListener listener : tabSelectListeners) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
