// Stand-in for the host platform: queries of the stored rows, giving flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    /**
     * One flat row per matching row; "path [as] alias" selects under the alias, a reference as its id. When fields of
     * an entry (or a multi-reference) are selected, one row per entry row, and one with those fields null for a row
     * without entry rows.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        JSONObject type = Store.type(entityName);
        String entry = Stream.of(selectFields.split(",")).map(field -> field.trim().split("[.\\s]")[0])
                .filter(head -> type.getJSONObject("entries") != null && type.getJSONObject("entries").containsKey(head)
                        || type.getJSONObject("mulrefs") != null && type.getJSONObject("mulrefs").containsKey(head))
                .findFirst().orElse(null);
        for (DynamicObject row : joined(entityName, filters)) {
            List<DynamicObject> entryRows = entry == null ? null : row.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows == null || entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                DynamicObject flat = new DynamicObject(entityName, new JSONObject());
                for (String field : selectFields.split(",")) {
                    String[] words = field.trim().split("\\s+");
                    Object value = entry == null || !words[0].startsWith(entry + ".") ? row.get(words[0])
                            : entryRow == null ? null : entryRow.get(words[0].substring(entry.length() + 1));
                    flat.set(words[words.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(flat);
            }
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
