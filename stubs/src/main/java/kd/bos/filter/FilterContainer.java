// Stand-in for the host platform: the filter panel of a list over an entity.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class FilterContainer extends Control {
    private final MainEntityType entityType;
    private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
    private final List<SearchClickListener> searchClickListeners = new ArrayList<>();
    private String billFormId;

    public FilterContainer(String entityName) {
        this.entityType = new MainEntityType(entityName);
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    /** The form whose fields the panel's columns are over (by default the list's entity). */
    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        initListeners.add(listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        searchClickListeners.add(listener);
    }

    /**
     * The list sets up the panel: a common filter column for each field the schema's "combos" of its form
     * give options for, which the init listeners are told.
     */
    public void init() {
        List<FilterColumn> columns = new ArrayList<>();
        JSONObject combos = Store.type(billFormId == null ? entityType.getName() : billFormId).getJSONObject("combos");
        for (String field : combos == null ? Collections.<String>emptySet() : combos.keySet()) {
            CommonFilterColumn column = new CommonFilterColumn();
            column.setFieldName(field);
            for (Object pair : combos.getJSONArray(field)) {
                column.getComboItems().add(new ComboItem(new LocaleString(((List<?>) pair).get(1).toString()), ((List<?>) pair).get(0).toString()));
            }
            columns.add(column);
        }
        FilterContainerInitEvent event = new FilterContainerInitEvent(this, columns);
        initListeners.forEach(listener -> listener.filterContainerInit(event));
    }

    /** The user searches with the values of a column's field (none: the column cleared); the search listeners are told. */
    public void search(String fieldName, List<Object> values) {
        Map<String, List<Object>> current = new HashMap<>();
        current.put("FieldName", Collections.singletonList(fieldName));
        current.put("Value", values);
        QFilter filter = values.isEmpty() ? null : new QFilter(fieldName, "in", values);
        SearchClickEvent event = new SearchClickEvent(this, current, filter);
        searchClickListeners.forEach(listener -> listener.click(event));
    }
}
