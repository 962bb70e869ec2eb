// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.DataModel;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends FormView implements IListView {
    private final String entityName;
    /** The filter panel's columns, built from the form's declaration ("filters": field -> {"default": [..], "items": [..]}). */
    private List<FilterColumn> filterColumns = new ArrayList<>();
    /** The values chosen on the filter panel, by field. */
    private final Map<String, List<Object>> filterValues = new LinkedHashMap<>();

    /**
     * A list of {@code entityName} whose grid "billlistap" has the page's selected rows, with a filter panel
     * "filtercontainerap"; its model holds the form's own fields.
     */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, new DataModel(Store.newRow(formShowParameter.getFormId()), page), page);
        this.entityName = entityName;
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        billList.setView(this);
        controls.put("billlistap", billList);
        FilterContainer filterContainer = new FilterContainer(entityName);
        filterContainer.setKey("filtercontainerap");
        controls.put("filtercontainerap", filterContainer);
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return page.selectedRows;
    }

    /** The row the user selected last, or null. */
    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return page.selectedRows.isEmpty() ? null : page.selectedRows.get(page.selectedRows.size() - 1);
    }

    @Override
    public void clearSelection() {
        page.selectedRows.clear();
        page.shown.add("selected: none");
    }

    @Override
    public String getBillFormId() {
        return entityName;
    }

    /** The list's grid reloads its rows from the store. */
    @Override
    public void updateView() {
        ((BillList) getControl("billlistap")).refresh();
    }

    /** "exportlist &lt;field&gt;[,&lt;field&gt;]" exports the rows with those fields: the list plug-ins may change the read rows before they are written. */
    @Override
    protected OperationResult doOperation(String operationKey, String[] arguments) {
        if (!"exportlist".equals(operationKey)) {
            return super.doOperation(operationKey, arguments);
        }
        DynamicObject[] rows = QueryServiceHelper.query(entityName, arguments[0], null).toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(rows);
        listPlugins().forEach(plugin -> plugin.afterQueryOfExport(event));
        page.shown.add("exported:\n" + Stream.of(rows).map(row -> Store.json(row).toJSONString()).collect(Collectors.joining("\n")));
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    /** The filter panel is built: its columns are told to the plug-ins and shown. */
    public void initFilterContainer() {
        buildFilterContainer();
        showFilterContainer();
    }

    /**
     * The user sets a field of the filter panel (an empty value clears it) and searches: the panel is built
     * again, the plug-ins and the panel's search listeners are told of the search, and the list reloads.
     */
    public void search(String field, Object value) {
        buildFilterContainer();
        if ("".equals(value)) {
            filterValues.remove(field);
        } else {
            filterValues.put(field, new ArrayList<>(Collections.singletonList(value)));
        }
        Map<String, List<Object>> current = new LinkedHashMap<>();
        current.put("FieldName", Collections.singletonList(field));
        current.put("Value", Collections.singletonList(value));
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(current, filterValues);
        listPlugins().forEach(plugin -> plugin.filterContainerSearchClick(args));
        ((FilterContainer) getControl("filtercontainerap")).search(current, "".equals(value) ? null : new QFilter(field, "in", current.get("Value")));
        showFilterContainer();
        updateView();
    }

    private void buildFilterContainer() {
        JSONObject declared = Store.type(getFormShowParameter().getFormId()).getJSONObject("filters");
        filterColumns = new ArrayList<>();
        if (declared != null) {
            declared.forEach((field, column) -> {
                JSONObject declaration = (JSONObject) column;
                List<ComboItem> items = new ArrayList<>();
                for (String value : declaration.containsKey("items") ? declaration.getJSONArray("items").toJavaList(String.class) : new ArrayList<String>()) {
                    ComboItem item = new ComboItem();
                    item.setValue(value);
                    items.add(item);
                }
                List<Object> defaults = declaration.containsKey("default") ? declaration.getJSONArray("default") : new ArrayList<>();
                filterColumns.add(new CommonFilterColumn(field, defaults, items));
            });
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(filterColumns);
        listPlugins().forEach(plugin -> plugin.filterContainerInit(args));
        ((FilterContainer) getControl("filtercontainerap")).init(filterColumns);
    }

    private void showFilterContainer() {
        if (!filterColumns.isEmpty()) {
            page.shown.add("filter panel: " + filterColumns.stream().map(column -> column.getFieldName() + " " + ((CommonFilterColumn) column)
                    .getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList())).collect(Collectors.joining(", "))
                    + "; chosen: " + filterValues);
        }
    }

    /** The values chosen on the filter panel, by field. */
    public Map<String, List<Object>> getFilterValues() {
        return filterValues;
    }

    /** The page's list plug-ins. */
    public List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> plugins = new ArrayList<>();
        for (AbstractFormPlugin plugin : page.plugins) {
            if (plugin instanceof AbstractListPlugin) {
                plugins.add((AbstractListPlugin) plugin);
            }
        }
        return plugins;
    }
}
