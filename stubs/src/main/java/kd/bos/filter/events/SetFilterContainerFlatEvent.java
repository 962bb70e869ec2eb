// Stand-in for the host platform: the choice of the filter panel's layout.
package kd.bos.filter.events;

public class SetFilterContainerFlatEvent {
    private boolean newFilter = true;

    public void setNewFilter(boolean newFilter) {
        this.newFilter = newFilter;
    }
}
