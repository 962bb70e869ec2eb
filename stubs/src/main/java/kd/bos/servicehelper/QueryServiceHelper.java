// Stand-in for the host platform: queries of the stored rows, giving flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    /** One flat row per matching row; "path [as] alias" selects under the alias, a reference as its id. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : joined(entityName, filters)) {
            DynamicObject flat = new DynamicObject(entityName, new JSONObject());
            for (String field : selectFields.split(",")) {
                String[] words = field.trim().split("\\s+");
                Object value = row.get(words[0]);
                flat.set(words[words.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }

    /** The stored rows that meet the filters; a join filter makes one row per joined row, which it sets on the row. */
    private static List<DynamicObject> joined(String entityName, QFilter[] filters) {
        List<DynamicObject> rows = Store.select(entityName, null);
        if (filters == null) {
            return rows;
        }
        for (QFilter filter : filters) {
            String joinEntity = filter == null ? null : filter.getJoinEntity();
            if (joinEntity != null) {
                List<DynamicObject> joinedRows = Store.select(joinEntity, null);
                rows = rows.stream().flatMap(row -> joinedRows.stream().map(joined -> {
                    DynamicObject both = row.copy();
                    both.set(joinEntity, joined);
                    return both;
                })).collect(Collectors.toList());
            }
        }
        return rows.stream().filter(row -> Stream.of(filters).allMatch(filter -> filter == null || filter.test(row))).collect(Collectors.toList());
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }
}
