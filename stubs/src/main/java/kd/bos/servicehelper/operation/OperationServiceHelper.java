// Stand-in for the host platform: runs an operation of an entity on data objects.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.stub.Store;

public class OperationServiceHelper {
    /** "save" stores each object (one without an id gets the next free id); the result holds their ids. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new UnsupportedOperationException(operationKey);
        }
        OperationResult result = new OperationResult();
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity);
            result.getSuccessPkIds().add(dataEntity.getPkValue());
        }
        result.setSuccess(true);
        return result;
    }
}
