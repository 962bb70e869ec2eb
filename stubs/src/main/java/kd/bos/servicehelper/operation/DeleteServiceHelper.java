// Stand-in for the host platform: deletes from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        Store.delete(entityName, filters);
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        Store.delete(type.getName(), new QFilter[]{new QFilter("id", "in", pks)});
    }
}
