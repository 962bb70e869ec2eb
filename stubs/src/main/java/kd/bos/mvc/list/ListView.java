// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.stub.DataModel;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends AbstractListView {
    private final String entityName;
    /** The filter panel's columns, built from the form's declaration ("filters": field -> {"default": [..], "items": [..], "fast": true}). */
    private final List<FilterColumn> fastColumns = new ArrayList<>();
    private final List<FilterColumn> commonColumns = new ArrayList<>();
    /** The values chosen on the filter panel: one map a field, its "FieldName" and its "Value". */
    private final List<Map<String, List<Object>>> customFilter = new ArrayList<>();
    /** How a shown list tells its opening ("list opened[ in <container>]"), until its rows are first shown. */
    private String opened;

    /**
     * A list of {@code entityName} whose grid "billlistap" has the page's selected rows, with a toolbar
     * "toolbarap" and a filter panel "filtercontainerap"; its model holds the form's own fields.
     */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, new DataModel(Store.newRow(formShowParameter.getFormId()), page), page);
        this.entityName = entityName;
        setBillFormId(entityName);
        Container root = (Container) getRootControl();
        Container panel = new Container();
        addControl(panel, root);
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        addControl(billList, panel);
        Toolbar toolbar = new Toolbar();
        toolbar.setKey("toolbarap");
        addControl(toolbar, root);
        FilterContainer filterContainer = new FilterContainer(entityName);
        filterContainer.setKey("filtercontainerap");
        filterContainer.getItems().addAll(Arrays.asList(new FastSearchGridView(fastColumns),
                new FilterGridView(commonColumns), new SchemeFilterView(new ArrayList<>())));
        addControl(filterContainer, root);
    }

    /**
     * Shows a list (in a container of the parent page or not): a list page of its own, whose selection is the
     * parent's, over the bill form's rows (of the entity a query form reads), with the plug-ins of its form's
     * metadata and those it is given (addCustPlugin); none (null) when a plug-in cancels its preOpenForm.
     */
    public static ListView show(ListShowParameter parameter, Page parent) {
        Page page = new Page(parent);
        String query = Store.type(parameter.getBillFormId()).getString("query");
        ListView view = new ListView(query == null ? parameter.getBillFormId() : query, parameter, page);
        boolean inContainer = parameter.getOpenStyle().getShowType() == ShowType.InContainer;
        view.opened = "list opened" + (inContainer ? " in " + parameter.getOpenStyle().getTargetKey() : "");
        List<String> classNames = new ArrayList<>();
        FormMetadataCache.getFormConfig(parameter.getFormId()).getPlugins().forEach(plugin -> classNames.add(plugin.getClassName()));
        classNames.addAll(parameter.getCustPlugins());
        page.addPlugins(classNames, view);
        view.setBillFormId(parameter.getBillFormId());
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.firePlugins(plugin -> plugin.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            page.shown.add("not opened: " + preOpen.getCancelMessage());
            return null;
        }
        view.fireOpen();
        return view;
    }

    /**
     * The list's plug-ins are told of its opening in the platform's order (each event reaching the plug-ins
     * the page has then), its filter panel is built before the binding (the binding may read what the panel's
     * defaults set), and it shows the panel and its rows.
     */
    public void fireOpen() {
        EventObject event = new EventObject(this);
        firePlugins(AbstractFormPlugin::initialize);
        firePlugins(plugin -> plugin.registerListener(event));
        firePlugins(plugin -> plugin.afterCreateNewData(event));
        buildFilterContainer();
        chooseDefaults();
        firePlugins(plugin -> plugin.beforeBindData(event));
        firePlugins(plugin -> plugin.afterBindData(event));
        showFilterContainer();
        updateView();
    }

    private void firePlugins(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(page.plugins).forEach(event);
    }

    public String getEntityName() {
        return entityName;
    }

    /** The list's grid reloads its rows (see BillList.refresh). */
    @Override
    public void updateView() {
        ((BillList) getControl("billlistap")).refresh();
    }

    /** The grid shows the rows of that entity: with the list's opening the first time, with its toolbar. */
    public void showRows(String entity, List<DynamicObject> rows) {
        List<String> toolbar = ((Toolbar) getControl("toolbarap")).getItemIds();
        String toolbarText = toolbar.isEmpty() ? "" : " (toolbar " + String.join(",", toolbar) + ")";
        page.shown.add((opened != null ? opened + ": " + getBillFormId() + toolbarText
                : "rows of " + entity + (entity.equals(getBillFormId()) ? "" : " in " + getBillFormId()) + toolbarText + ":")
                + "\n" + Store.text(rows));
        opened = null;
    }

    /** "exportlist &lt;field&gt;[,&lt;field&gt;]" exports the rows with those fields: the list plug-ins may change the read rows before they are written. */
    @Override
    protected OperationResult doOperation(String operationKey, String[] arguments) {
        if (!"exportlist".equals(operationKey)) {
            return super.doOperation(operationKey, arguments);
        }
        DynamicObject[] rows = QueryServiceHelper.query(entityName, arguments[0], null).toArray(new DynamicObject[0]);
        AfterQueryOfExportEvent event = new AfterQueryOfExportEvent(rows);
        fire(plugin -> plugin.afterQueryOfExport(event));
        page.shown.add("exported:\n" + Store.text(Arrays.asList(rows)));
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        return result;
    }

    /**
     * The user sets fields of the filter panel (an empty value clears one; "a,b": one of them) and searches:
     * the panel is built again, the plug-ins and the panel's search listeners are told of the search, and the
     * list reloads.
     */
    public void search(Map<String, Object> values) {
        buildFilterContainer();
        values.forEach((field, value) -> {
            customFilter.removeIf(entry -> field.equals(entry.get("FieldName").get(0)));
            if (!"".equals(value)) {
                customFilter.add(filterValue(field, value));
            }
        });
        Map.Entry<String, Object> first = values.entrySet().iterator().next();
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(filterValue(first.getKey(), first.getValue()), panelFilters(), filterValues);
        fire(plugin -> plugin.filterContainerSearchClick(args));
        ((FilterContainer) getControl("filtercontainerap")).search(args.getCurrentCommonFilter(), panelFilters());
        showFilterContainer();
        updateView();
    }

    /**
     * The panel's default values are chosen as a search chooses values (a common column over "&lt;ref&gt;.name"
     * holds ids, so it is chosen as "&lt;ref&gt;.id").
     */
    private void chooseDefaults() {
        for (FilterColumn column : commonColumns) {
            String value = column.getDefaultValues().stream().map(String::valueOf).collect(Collectors.joining(","));
            if (!value.isEmpty()) {
                customFilter.add(filterValue(column.getFieldName().replaceFirst("\\.name$", ".id"), value));
            }
        }
    }

    /** The user opens a lookup of the filter panel: the rows of the field's reference that the plug-ins leave. */
    public void f7(String field) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(field);
        fire(plugin -> plugin.filterContainerBeforeF7Select(event));
        String entity = ((BillList) getControl("billlistap")).getEntityType().getName();
        String target = Store.type(entity).getJSONObject("refs").getString(field.split("\\.")[0]);
        page.shown.add("lookup list of " + target + ":\n" + Store.text(Store.select(target, event.getQfilters().toArray(new QFilter[0]))));
    }

    private static Map<String, List<Object>> filterValue(String field, Object value) {
        Map<String, List<Object>> entry = new HashMap<>();
        entry.put("FieldName", new ArrayList<>(List.of(field)));
        entry.put("Value", new ArrayList<>(List.of(value)));
        return entry;
    }

    /** The panel's columns are built again from the declaration and told to the plug-ins and the panel's init listeners. */
    private void buildFilterContainer() {
        JSONObject declared = Store.type(getFormShowParameter().getFormId()).getJSONObject("filters");
        fastColumns.clear();
        commonColumns.clear();
        if (declared != null) {
            declared.forEach((field, column) -> {
                JSONObject declaration = (JSONObject) column;
                List<Object> defaults = declaration.containsKey("default") ? declaration.getJSONArray("default") : new ArrayList<>();
                if (declaration.getBooleanValue("fast")) {
                    fastColumns.add(new FilterColumn(field, defaults));
                    return;
                }
                List<ComboItem> items = new ArrayList<>();
                for (String value : declaration.containsKey("items") ? declaration.getJSONArray("items").toJavaList(String.class) : new ArrayList<String>()) {
                    ComboItem item = new ComboItem();
                    item.setValue(value);
                    items.add(item);
                }
                commonColumns.add(new CommonFilterColumn(field, defaults, items));
            });
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(fastColumns, commonColumns);
        fire(plugin -> plugin.filterContainerInit(args));
        ((FilterContainer) getControl("filtercontainerap")).init(commonColumns);
    }

    /** The panel as the user sees it: its fast-search fields, each common field's options (value and caption), and the values chosen. */
    private void showFilterContainer() {
        if (fastColumns.isEmpty() && commonColumns.isEmpty()) {
            return;
        }
        Map<Object, List<Object>> chosen = new LinkedHashMap<>();
        customFilter.forEach(entry -> chosen.put(entry.get("FieldName").get(0), entry.get("Value")));
        page.shown.add("filter panel: " + (fastColumns.isEmpty() ? "" : "fast " + fastColumns.stream().map(FilterColumn::getFieldName)
                .collect(Collectors.joining(",")) + "; ") + commonColumns.stream().map(column -> {
                    CommonFilterColumn common = (CommonFilterColumn) column;
                    return column.getFieldName() + " " + common.getComboItems().stream()
                            .map(item -> item.getCaption() == null ? item.getValue() : item.getValue() + " " + item.getCaption()).collect(Collectors.toList())
                            + (common.isMustInput() ? " (required)" : "") + (common.getDefaultValue() == null ? "" : " (default " + common.getDefaultValue() + ")");
                }).collect(Collectors.joining(", ")) + "; chosen: " + chosen);
    }

    /** A condition a chosen field of the filter panel: "=", or "in" for values joined by ",". */
    public List<QFilter> panelFilters() {
        List<QFilter> filters = new ArrayList<>();
        for (Map<String, List<Object>> entry : customFilter) {
            String field = String.valueOf(entry.get("FieldName").get(0));
            String value = String.valueOf(entry.get("Value").get(0));
            if (!value.isEmpty()) {
                List<String> values = Arrays.asList(value.split(","));
                filters.add(values.size() > 1 ? new QFilter(field, "in", values) : new QFilter(field, "=", value));
            }
        }
        return filters;
    }

    /** Tells the list plug-ins of the page, as they are when the event starts. */
    private void fire(Consumer<AbstractListPlugin> event) {
        listPlugins().forEach(event);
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
