// Stand-in for the host platform: a column of a list's filter panel, with its default values.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterColumn {
    private String fieldName;
    protected String defaultValue;
    protected List<Object> defaultValues = new ArrayList<>();

    public FilterColumn() {
    }

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The default values set, or else the one default value set. */
    public List<Object> getDefaultValues() {
        if (defaultValues.isEmpty() && defaultValue != null) {
            return new ArrayList<>(List.of(defaultValue));
        }
        return defaultValues;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
