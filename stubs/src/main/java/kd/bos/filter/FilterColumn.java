// Stand-in for the host platform: a column of a list's filter panel, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {
    private String fieldName;
    protected String defaultValue;
    private List<Object> defaultValues = new ArrayList<>();

    public FilterColumn() {
    }

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
