// Stand-in for the host platform: conversions of data sets.
package kd.bos.orm.impl;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Store;

public class ORMUtil {
    /** The data set's unread rows as data objects of that entity, holding the selected fields. */
    public static DynamicObjectCollection toDynamicObjectCollection(DataSet dataSet, String entityName) {
        DynamicObjectCollection objects = new DynamicObjectCollection();
        for (Row row : dataSet) {
            DynamicObject object = Store.newRow(entityName);
            object.getValues().putAll(row.getValues());
            objects.add(object);
        }
        return objects;
    }
}
