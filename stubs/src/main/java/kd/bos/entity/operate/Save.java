// Stand-in for the host platform: the save operation of a form, the source of its operation events.
package kd.bos.entity.operate;

import java.util.HashMap;

import kd.bos.form.operate.FormOperate;

public class Save extends FormOperate {
    public Save(String entityId) {
        super("save", entityId, new HashMap<>());
    }
}
