// Stand-in for the host platform: what a filter grid offers of an entity type.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;

public class EntityTypeUtil {
    /** One column {"fieldName", "caption"} a field; a base data field is filtered by its number ("key.number"). */
    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty property : entityType.getAllFields().values()) {
            Map<String, Object> column = new LinkedHashMap<>();
            column.put("fieldName", property.getName() + (property instanceof BasedataProp ? ".number" : ""));
            column.put("caption", property.getDisplayName().getLocaleValue());
            columns.add(column);
        }
        return columns;
    }

    /** One field a field of the type, named and captioned as its filter column; the flag is taken as the platform takes it and not read here. */
    public List<FilterField> getFilterFields(MainEntityType entityType, boolean flag) {
        List<FilterField> fields = new ArrayList<>();
        for (Map<String, Object> column : getFilterColumns(entityType)) {
            fields.add(new FilterField((String) column.get("fieldName"), (String) column.get("caption")));
        }
        return fields;
    }
}
