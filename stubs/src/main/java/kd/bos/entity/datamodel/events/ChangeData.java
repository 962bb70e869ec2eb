// Stand-in for the host platform: one changed value of a property.
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final int rowIndex;
    private final Object oldValue;
    private final Object newValue;

    public ChangeData(int rowIndex, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
