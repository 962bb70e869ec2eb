// Stand-in for the host platform: queries of the stored rows, giving flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    private static final Pattern COUNT = Pattern.compile("count\\(1\\)\\s+as\\s+(\\w+)", Pattern.CASE_INSENSITIVE);

    /**
     * One flat row per matching row, or per matching entry row when entry fields are selected (an empty entry
     * gives one row without them); "path [as] alias" selects under the alias, a reference as its id, and
     * "entry.*" every field of the entry row under its path.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        List<String> paths = Stream.of(selectFields.split(",")).map(field -> field.trim().split("\\s+")[0]).collect(Collectors.toList());
        for (DynamicObject row : joined(entityName, filters)) {
            for (DynamicObject line : lines(row, paths)) {
                if (!Store.matching(filters).test(line)) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(entityName, new JSONObject());
                for (String field : selectFields.split(",")) {
                    String[] words = field.trim().split("\\s+");
                    if (words[0].endsWith(".*")) {
                        String prefix = words[0].substring(0, words[0].length() - 1);
                        Object entryRow = one(value(line, prefix.substring(0, prefix.length() - 1)));
                        if (entryRow instanceof DynamicObject) {
                            ((DynamicObject) entryRow).getValues().forEach((name, value) -> set(flat, prefix + name, value));
                        }
                    } else {
                        // a reference reads as the id it holds, as its column does, even when the row it names is gone
                        Object value = value(line, words[0]);
                        set(flat, words[words.length - 1], value == null ? value(line, words[0] + "_id") : value);
                    }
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
        return rows.stream().filter(Store.matching(filters)).collect(Collectors.toList());
    }

    private static void set(DynamicObject flat, String name, Object value) {
        if (!(value instanceof DynamicObjectCollection)) {
            flat.set(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
    }

    /** The value on the path, through references and the one row an entry holds in a line. */
    private static Object value(DynamicObject row, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return row.get(path);
        }
        Object head = one(row.get(path.substring(0, dot)));
        return head instanceof DynamicObject ? value((DynamicObject) head, path.substring(dot + 1)) : null;
    }

    /** The one row an entry holds in a line (null when empty), any other value itself. */
    private static Object one(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).isEmpty() ? null : ((DynamicObjectCollection) value).get(0);
        }
        return value;
    }

    /** Copies of the row, one per row of each entry the paths go through, that entry holding only that row; an empty entry stays. */
    private static List<DynamicObject> lines(DynamicObject row, List<String> paths) {
        Map<String, List<String>> entries = new LinkedHashMap<>();
        for (String path : paths) {
            int dot = path.indexOf('.');
            if (dot > 0 && row.get(path.substring(0, dot)) instanceof DynamicObjectCollection) {
                entries.computeIfAbsent(path.substring(0, dot), key -> new ArrayList<>()).add(path.substring(dot + 1));
            }
        }
        List<DynamicObject> lines = Collections.singletonList(row);
        for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject line : lines) {
                DynamicObjectCollection rows = line.getDynamicObjectCollection(entry.getKey());
                if (rows.isEmpty()) {
                    next.add(line);
                }
                for (DynamicObject entryRow : rows) {
                    for (DynamicObject entryLine : lines(entryRow, entry.getValue())) {
                        DynamicObject copy = line.copy();
                        DynamicObjectCollection one = new DynamicObjectCollection();
                        one.add(entryLine);
                        copy.set(entry.getKey(), one);
                        next.add(copy);
                    }
                }
            }
            lines = next;
        }
        return lines;
    }

    /** The rows query gives, ordered by "name [asc|desc]" terms of the selected names (numbers by value, the rest as text). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        rows.sort(BusinessDataServiceHelper.order(orderBy));
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The ids of the matching rows, at most {@code top} of them (-1: all). */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        // The order argument is ignored here, so the ids come in stored order and top cuts that
        // order; the platform sorts by orderBys before taking top.
        return Store.select(entityName, filters).stream().map(DynamicObject::getPkValue).limit(top < 0 ? Long.MAX_VALUE : top)
                .collect(Collectors.toList());
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }

    /** The rows of {@link #query} as a data set, ordered as that orders them when an order is given, else in stored order; "count(1) as x" alone gives one row with the number of matching rows. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Matcher count = COUNT.matcher(selectFields.trim());
        if (count.matches()) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put(count.group(1), Store.select(entityName, filters).size());
            return new DataSet(Collections.singletonList(new Row(values)));
        }
        return new DataSet((orderBys == null ? query(entityName, selectFields, filters) : query(entityName, selectFields, filters, orderBys)).stream()
                .map(row -> new Row(new LinkedHashMap<>(row.getValues()))).collect(Collectors.toList()));
    }
}
