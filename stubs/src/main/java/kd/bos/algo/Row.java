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

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
    }

    /** The values, for the stand-in's data sets. */
    public Map<String, Object> getValues() {
        return values;
    }
}
