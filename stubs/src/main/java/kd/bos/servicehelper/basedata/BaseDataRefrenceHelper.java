// Stand-in for the host platform: whether stored rows refer to a base data row.
package kd.bos.servicehelper.basedata;

import kd.bos.stub.Store;

public class BaseDataRefrenceHelper {
    public static boolean isRefrenced(String entityName, Object pk) {
        return Store.isReferenced(entityName, pk);
    }
}
