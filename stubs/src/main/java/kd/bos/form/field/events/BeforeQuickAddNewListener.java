// Stand-in for the host platform: told before the quick-add form of a lookup field opens.
package kd.bos.form.field.events;

public interface BeforeQuickAddNewListener {
    void beforeQuickAddNew(BeforeQuickAddNewEvent e);
}
