// Stand-in for the host platform: a row was added to an entry.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class AfterAddRowEventArgs {
    private final String entryName;
    private final int insertRow;

    public AfterAddRowEventArgs(String entryName, int insertRow) {
        this.entryName = entryName;
        this.insertRow = insertRow;
    }

    /** The entry's property, whose name is the entry's key. */
    public IDataEntityProperty getEntryProp() {
        return () -> entryName;
    }

    public int getInsertRow() {
        return insertRow;
    }
}
