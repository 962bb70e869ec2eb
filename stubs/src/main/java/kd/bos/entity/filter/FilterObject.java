// Stand-in for the host platform: a built filter: its text and the fields it uses.
package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FilterObject {
    private final StringBuilder filter = new StringBuilder();
    private final Map<String, IDataEntityProperty> allFilterFields = new LinkedHashMap<>();

    /** The condition as text, field captions in place of keys: "金额 > 1000 and 公司.number = ORG1". */
    public String getFilter() {
        return filter.toString();
    }

    /** The fields the condition uses, as written in its rows ("key" or "key.subfield"), with their property. */
    public Map<String, IDataEntityProperty> getAllFilterFields() {
        return allFilterFields;
    }

    void add(String logic, String fieldName, IDataEntityProperty property, String text) {
        if (filter.length() > 0) {
            filter.append(' ').append(logic == null ? "and" : logic).append(' ');
        }
        filter.append(text);
        allFilterFields.put(fieldName, property);
    }
}
