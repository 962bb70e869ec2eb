// Stand-in for the host platform: the operation log service; each entry is stored as a row of "bos_operationlog".
package kd.bos.servicehelper.log;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.stub.Store;

public class LogServiceHelper {
    public static void addLog(OpLogAppInfo info) {
        DynamicObject log = Store.newRow("bos_operationlog");
        log.set("bizapp", info.getBizAppID());
        log.set("bizobj", info.getBizObjID());
        log.set("opkey", info.getOpKey());
        log.set("opname", info.getOpName());
        log.set("opdescription", info.getOpDescription());
        log.set("org", info.getOrgID());
        log.set("user", RequestContext.get().getCurrUserId());
        Store.save(log);
    }
}
