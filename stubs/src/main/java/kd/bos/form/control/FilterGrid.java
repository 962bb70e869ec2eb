// Stand-in for the host platform: a filter grid, in which the user enters a condition on the offered columns.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    private final FilterGridState filterGridState = new FilterGridState();
    private List<Map<String, Object>> fieldColumns = new ArrayList<>();
    private String entityNumber;
    private MainEntityType mainEntityType;

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public void setFieldColumns(List<Map<String, Object>> fieldColumns) {
        this.fieldColumns = fieldColumns;
    }

    /** The columns the user may filter on, as setFieldColumns. */
    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.fieldColumns = filterColumns;
    }

    public void SetValue(FilterCondition condition) {
        filterGridState.filterCondition = condition;
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /** The user enters a condition; a row may use only a column the grid offers. */
    public void edit(FilterCondition condition) {
        for (FilterCondition.Row row : condition.rows) {
            if (fieldColumns.stream().noneMatch(column -> row.fieldName.equals(column.get("fieldName")))) {
                throw new IllegalArgumentException("the grid offers no column " + row.fieldName);
            }
        }
        filterGridState.filterCondition = condition;
    }

    /** What the view prints of the grid when it is shown. */
    public String shown() {
        return getKey() + " over " + entityNumber + ", columns "
                + fieldColumns.stream().map(column -> column.get("fieldName") + " " + column.get("caption")).collect(Collectors.joining(", "))
                + ": " + JSON.toJSONString(filterGridState.filterCondition);
    }

    public static class FilterGridState {
        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
