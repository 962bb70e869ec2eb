// Stand-in for the host platform: a row of a data set, its values by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : Integer.valueOf(value.toString());
    }

    /** The values by field name, for the stand-in's data sets. */
    public Map<String, Object> values() {
        return values;
    }
}
