// Stand-in for the host platform: new and loaded data objects of the stored entities.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return Store.newRow(entityName);
    }

    /** Whole copies of the matching rows; the selected fields do not narrow them. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return Store.select(entityName, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = Store.find(entityName, pk);
        return row == null ? null : row.copy();
    }
}
