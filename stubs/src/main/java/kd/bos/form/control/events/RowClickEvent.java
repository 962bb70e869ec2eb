// Stand-in for the host platform: the click on a row of an entry grid; the source is the grid.
package kd.bos.form.control.events;

import java.util.EventObject;

public class RowClickEvent extends EventObject {
    public RowClickEvent(Object source) {
        super(source);
    }
}
