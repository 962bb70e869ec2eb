// Stand-in for the host platform: a column of a list's filter panel.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private List<Object> defaultValues;

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = new ArrayList<>(defaultValues);
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<Object> getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValue(String defaultValue) {
        defaultValues = new ArrayList<>(Collections.singletonList(defaultValue));
    }
}
