// Stand-in for the host platform: a tab container; its tab pages are declared with the form ("items").
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.stub.Page;

public class Tab extends Control {
    private final Page page;
    private final List<Control> items = new ArrayList<>();
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public Tab(Page page, List<String> itemKeys) {
        this.page = page;
        for (String itemKey : itemKeys) {
            Control item = new Control();
            item.setKey(itemKey);
            items.add(item);
        }
        currentTab = itemKeys.isEmpty() ? null : itemKeys.get(0);
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public List<Control> getItems() {
        return items;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void updateTabName(String tabKey, String name) {
        page.shown.add("tab " + tabKey + ": " + name);
    }

    /** The user selects a tab page: it becomes the current one and the listeners are told. */
    public void select(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener listener : listeners) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
