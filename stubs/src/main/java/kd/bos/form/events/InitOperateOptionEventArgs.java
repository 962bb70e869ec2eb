// Stand-in for the host platform: an operation is set up.
package kd.bos.form.events;

import java.util.EventObject;

public class InitOperateOptionEventArgs extends EventObject {
    public InitOperateOptionEventArgs(Object operate) {
        super(operate);
    }
}
