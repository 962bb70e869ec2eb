// Stand-in for the host platform: tabs; activating another tab tells the tab-select listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String current;

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void activeTab(String tabKey) {
        if (!tabKey.equals(current)) {
            current = tabKey;
            for (TabSelectListener listener : new ArrayList<>(listeners)) {
                listener.tabSelected(new TabSelectEvent(this, tabKey));
            }
        }
    }
}
