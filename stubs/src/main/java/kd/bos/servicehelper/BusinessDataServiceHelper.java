// Stand-in for the host platform: new and loaded data objects of the stored entities.
package kd.bos.servicehelper;

import java.util.Comparator;
import java.util.List;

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

    /** Whole copies of the matching rows, in the order "field [asc|desc]". */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        String[] order = orderBy.trim().split("\\s+");
        Comparator<DynamicObject> comparator = Comparator.comparing(row -> String.valueOf(row.get(order[0])));
        rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        return rows.toArray(new DynamicObject[0]);
    }

    /** The first matching row with only its id and the selected fields (a dotted name loads its head). */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = Store.newRow(entityName);
        row.set("id", rows.get(0).getPkValue());
        for (String field : selectProperties.split(",")) {
            String name = field.trim().split("\\.")[0];
            if (rows.get(0).getValues().containsKey(name)) {
                row.set(name, rows.get(0).getValues().get(name));
            }
        }
        return row;
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = Store.find(entityName, pk);
        return row == null ? null : row.copy();
    }
}
