// Stand-in for the host platform: an imported row was bound to the model; a plug-in may refuse it.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.List;

public class ImportDataEventArgs {
    private final List<String> cancelMessages = new ArrayList<>();
    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /** A message for the row and column of the import file (-1: the whole row). */
    public void addCancelMessage(int row, int column, String message) {
        cancelMessages.add(message);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }
}
