// Stand-in for the host platform: saves into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class SaveServiceHelper {
    /** Stores each object whole; one without an id gets the next free id. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.save(dataEntity);
        }
        return dataEntities;
    }

    /** Writes only the fields set on each object into the stored row of its id. */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Store.update(dataEntity);
        }
    }
}
