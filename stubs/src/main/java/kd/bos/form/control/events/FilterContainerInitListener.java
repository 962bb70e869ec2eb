// Stand-in for the host platform: told when a list's filter panel is set up.
package kd.bos.form.control.events;

public interface FilterContainerInitListener {
    void filterContainerInit(FilterContainerInitEvent event);
}
