// Stand-in for the host platform: queries of the stored rows, giving flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {
    /** One flat row per matching row; "path [as] alias" selects under the alias, a reference as its id. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : Store.select(entityName, filters)) {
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

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows of query as a data set. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject row : query(entityName, selectFields, filters)) {
            Map<String, Object> values = new HashMap<>();
            row.getValues().forEach((key, value) -> values.put(key.toLowerCase(), value));
            rows.add(values);
        }
        return new DataSet(rows);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.select(entityName, filters).isEmpty();
    }
}
