// Stand-in for the host platform: told before a list loads its rows.
package kd.bos.form.events;

public interface SetFilterListener {
    void setFilter(SetFilterEvent event);
}
