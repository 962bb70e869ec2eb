// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import kd.bos.form.events.SetFilterEvent;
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

    /**
     * The list reloads its rows from the store: those that meet the filter panel's values and the filters the
     * plug-ins set, in the order they set ("field [desc]"; else the grid's order).
     */
    @Override
    public void updateView() {
        SetFilterEvent event = new SetFilterEvent();
        listPlugins().forEach(plugin -> plugin.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filterValues.forEach((field, values) -> filters.add(new QFilter(field, "in", values)));
        List<DynamicObject> rows = Store.select(entityName, filters.toArray(new QFilter[0]));
        String orderBy = event.getOrderBy() != null ? event.getOrderBy() : ((BillList) getControl("billlistap")).getOrderBy();
        if (orderBy != null) {
            String[] words = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(row -> row.getString(words[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? order.reversed() : order);
        }
        page.shown.add("rows of " + entityName + ":\n" + Store.text(rows));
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
     * again, the plug-ins are told of the search, and the list reloads.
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
    }

    private void showFilterContainer() {
        if (!filterColumns.isEmpty()) {
            page.shown.add("filter panel: " + filterColumns.stream().map(column -> column.getFieldName() + " " + ((CommonFilterColumn) column)
                    .getComboItems().stream().map(ComboItem::getValue).collect(Collectors.toList())).collect(Collectors.joining(", "))
                    + "; chosen: " + filterValues);
        }
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> plugins = new ArrayList<>();
        for (AbstractFormPlugin plugin : page.plugins) {
            if (plugin instanceof AbstractListPlugin) {
                plugins.add((AbstractListPlugin) plugin);
            }
        }
        return plugins;
    }
}
