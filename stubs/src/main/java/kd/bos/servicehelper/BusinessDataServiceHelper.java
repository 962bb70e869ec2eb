// Stand-in for the host platform: new and loaded data objects of the stored entities.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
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

    /** Whole copies of the stored rows of those ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return Store.select(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}).toArray(new DynamicObject[0]);
    }

    /** Whole copies of the matching rows, ordered by "path [asc|desc]" terms (numbers by value, the rest as text). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        rows.sort(order(orderBy));
        return rows.toArray(new DynamicObject[0]);
    }

    /** The order of "path [asc|desc]" terms (numbers by value, the rest as text). */
    public static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String term : orderBy.split(",")) {
            String[] words = term.trim().split("\\s+");
            Comparator<DynamicObject> byTerm = Comparator.comparing(row -> row.get(words[0]), BusinessDataServiceHelper::compare);
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byTerm.reversed() : byTerm);
        }
        return order;
    }

    /** The matching rows, as load gives them, by id in their order. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : load(entityName, selectProperties, filters, orderBy)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * The first matching row with only its id and the selected fields (a dotted name loads its head); of an entry,
     * only the rows that meet the filters on its fields.
     */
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
        row.getValues().forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).removeIf(entryRow -> !meets(rows.get(0), name, entryRow, filters));
            }
        });
        return row;
    }

    /** Whether the filters hold for the stored row when its entry holds only that entry row. */
    private static boolean meets(DynamicObject row, String entryName, DynamicObject entryRow, QFilter[] filters) {
        DynamicObject line = row.copy();
        line.getDynamicObjectCollection(entryName).clear();
        line.getDynamicObjectCollection(entryName).add(entryRow);
        return Store.matching(filters).test(line);
    }

    /** The whole first row that meets the filters, or null. */
    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row of that id with only its id and the selected fields. */
    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject row = Store.find(entityName, pk);
        return row == null ? null : row.copy();
    }
}
