// Stand-in for the host platform: deletes from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DeleteServiceHelper {
    public static void delete(String entityName, QFilter[] filters) {
        Store.delete(entityName, filters);
    }
}
