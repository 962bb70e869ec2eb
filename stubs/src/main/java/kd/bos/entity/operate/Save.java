// Stand-in for the host platform: the save operation of a form, the source of its operation events.
package kd.bos.entity.operate;

import kd.bos.form.operate.AbstractOperate;

public class Save extends AbstractOperate {
    public Save() {
        super("save");
    }
}
