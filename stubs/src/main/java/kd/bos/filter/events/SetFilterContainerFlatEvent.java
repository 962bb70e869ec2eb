// Stand-in for the host platform: the choice of the filter panel's layout.
package kd.bos.filter.events;

public class SetFilterContainerFlatEvent {
    public void setNewFilter(boolean newFilter) {
    }
}
