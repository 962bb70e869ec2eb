// Stand-in for the host platform: queries of the stored rows, giving flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
     * One flat row per matching row, and per entry row of each entry whose fields are selected (an entry
     * without rows gives one row of nulls) that meets the filters; "path [as] alias" selects under the alias, a reference as its id.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        String[] fields = selectFields.split(",");
        for (DynamicObject stored : Store.select(entityName, filters)) {
            for (DynamicObject row : entryRows(stored, fields)) {
                if (filters != null && !Stream.of(filters).allMatch(filter -> filter == null || filter.test(row))) {
                    continue;
                }
                DynamicObject flat = new DynamicObject(entityName, new JSONObject());
                for (String field : fields) {
                    String[] words = field.trim().split("\\s+");
                    // a reference reads as the id it holds, as its column does, even when the row it names is gone
                    Object value = row.get(words[0]) == null ? row.get(words[0] + "_id") : row.get(words[0]);
                    flat.set(words[words.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                result.add(flat);
            }
        }
        return result;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }

    /** The rows of {@link #query} as a data set, in stored order; "count(1) as x" alone gives one row with the number of matching rows. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        Matcher count = COUNT.matcher(selectFields.trim());
        if (count.matches()) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put(count.group(1), Store.select(entityName, filters).size());
            return new DataSet(Collections.singletonList(new Row(values)));
        }
        return new DataSet(query(entityName, selectFields, filters).stream()
                .map(row -> new Row(new LinkedHashMap<>(row.getValues()))).collect(Collectors.toList()));
    }

    /** Copies of the row, one per combination of the rows of the entries that the fields name, each entry holding one row. */
    private static List<DynamicObject> entryRows(DynamicObject row, String[] fields) {
        List<DynamicObject> rows = Collections.singletonList(row);
        Set<String> entries = new HashSet<>();
        for (String field : fields) {
            String head = field.trim().split("[.\\s]")[0];
            if (row.get(head) instanceof DynamicObjectCollection && entries.add(head)) {
                List<DynamicObject> expanded = new ArrayList<>();
                for (DynamicObject partial : rows) {
                    List<DynamicObject> entryRows = new ArrayList<>((DynamicObjectCollection) row.get(head));
                    for (DynamicObject entry : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                        DynamicObject copy = partial.copy();
                        copy.set(head, entry);
                        expanded.add(copy);
                    }
                }
                rows = expanded;
            }
        }
        return rows;
    }
}
