// Stand-in for the host platform: a tab control with the tab pages the form declares ("tabs"); a selected tab is told to its listeners.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.stub.Store;

public class Tab extends Control {
    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** The tab pages the form's schema declares for this control under "tabs". */
    public List<Control> getItems() {
        JSONObject tabs = Store.type(getView().getFormShowParameter().getFormId()).getJSONObject("tabs");
        List<Control> items = new ArrayList<>();
        for (String itemKey : tabs == null || !tabs.containsKey(getKey()) ? new ArrayList<String>() : tabs.getJSONArray(getKey()).toJavaList(String.class)) {
            Control item = new Control();
            item.setKey(itemKey);
            items.add(item);
        }
        return items;
    }

    /** The selected tab page; the first one until another is selected. */
    public String getCurrentTab() {
        if (currentTab == null) {
            List<Control> items = getItems();
            if (!items.isEmpty()) {
                currentTab = items.get(0).getKey();
            }
        }
        return currentTab;
    }

    public void updateTabName(String tabKey, String name) {
        show("tab " + tabKey + ": " + name);
    }

    /** Shows that tab, as the code asks; when it was not the current one, the listeners are told. */
    public void activeTab(String tabKey) {
        boolean changed = !tabKey.equals(getCurrentTab());
        show("tab shown: " + tabKey);
        if (changed) {
            select(tabKey);
        }
    }

    /** The user selects a tab: it becomes the current one and the listeners are told. */
    public void select(String tabKey) {
        currentTab = tabKey;
        for (TabSelectListener listener : tabSelectListeners) {
            listener.tabSelected(new TabSelectEvent(this, tabKey));
        }
    }
}
