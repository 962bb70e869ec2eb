// Stand-in for the host platform: a row of a data set, its fields read by name whatever their case.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    /** A row over values keyed by lower-case names. */
    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field.toLowerCase());
        return value == null ? null : value.toString();
    }

    public Long getLong(String field) {
        Object value = values.get(field.toLowerCase());
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    public Integer getInteger(String field) {
        Long value = getLong(field);
        return value == null ? null : value.intValue();
    }
}
