// Stand-in for the host platform: told when the user selects a tab.
package kd.bos.form.control.events;

public interface TabSelectListener {
    void tabSelected(TabSelectEvent evt);
}
