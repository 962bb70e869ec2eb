// Stand-in for the host platform: builds the filter of a condition over an entity type.
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition condition;
    private final FilterObject filterObject = new FilterObject();

    /** A null condition builds an empty filter; the flag is taken as the platform takes it and not read here. */
    public FilterBuilder(MainEntityType entityType, FilterCondition condition, boolean flag) {
        this.entityType = entityType;
        this.condition = condition;
    }

    /** Rows on a field the entity type does not have are left out. */
    public void buildFilter(boolean flag) {
        if (condition == null) {
            return;
        }
        for (FilterCondition.Row row : condition.rows) {
            int dot = row.fieldName.indexOf('.');
            IDataEntityProperty property = entityType.getAllFields().get(dot < 0 ? row.fieldName : row.fieldName.substring(0, dot));
            if (property != null) {
                String caption = property.getDisplayName().getLocaleValue() + (dot < 0 ? "" : row.fieldName.substring(dot));
                filterObject.add(row.logic, row.fieldName, property, caption + " " + row.compareType + " " + row.value);
            }
        }
    }

    public FilterObject getFilterObject() {
        return filterObject;
    }
}
