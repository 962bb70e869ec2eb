// Stand-in for the host platform: data sets as data objects.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Store;

public class ORMUtil {
    /** The rows left in the data set as objects of the entity with their fields. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject object = Store.newRow(entityName);
            row.getValues().forEach(object::set);
            objects.add(object);
        }
        return objects;
    }
}
