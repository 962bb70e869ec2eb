// Stand-in for the host platform: queries of an entity's stored rows into data sets.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null, 0, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, -1);
    }

    /**
     * The selected fields of the matching rows, as QueryServiceHelper.query gives them, ordered by "field
     * [asc|desc]" (empty values lowest), from row {@code start}, at most {@code limit} rows (-1: all).
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
            int start, int limit) {
        List<DynamicObject> rows = QueryServiceHelper.query(entityName, selectFields, filters);
        if (orderBy != null) {
            String[] words = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(row -> row.get(words[0]),
                    Comparator.nullsFirst(ORM::compare));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? order.reversed() : order);
        }
        return new DataSet(rows.stream().skip(start).limit(limit < 0 ? Long.MAX_VALUE : limit)
                .map(row -> new Row(new LinkedHashMap<String, Object>(row.getValues()))).collect(Collectors.toList()));
    }

    /** Numbers by value, the rest as text. */
    private static int compare(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()))
                : a.toString().compareTo(b.toString());
    }
}
