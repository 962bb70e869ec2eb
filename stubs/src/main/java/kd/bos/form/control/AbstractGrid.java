// Stand-in for the host platform: the grid of an entry; its key is the entry's name.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickListener;
import kd.bos.stub.DataModel;

public class AbstractGrid extends Control {
    private final List<RowClickListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickListener listener) {
        rowClickListeners.add(listener);
    }

    /** The user clicks a row: it becomes the entry's current row, then the row click listeners are told. */
    public void rowClick(int row) {
        ((DataModel) getView().getModel()).setEntryCurrentRowIndex(getKey(), row);
        for (RowClickListener listener : rowClickListeners) {
            listener.entryRowClick(new RowClickEvent(this));
        }
    }
}
