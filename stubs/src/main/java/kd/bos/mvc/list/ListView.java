// Stand-in for the host platform: a list over the stored rows of an entity; records what the user is shown.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.Plugin;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Page;
import kd.bos.stub.Store;

public class ListView extends AbstractListView {
    private final String entityName;
    private final List<FilterColumn> fastColumns = new ArrayList<>();
    private final List<FilterColumn> commonColumns = new ArrayList<>();
    /** The filter panel's values: one map a field, its "FieldName" and its "Value". */
    private final List<Map<String, List<Object>>> customFilter = new ArrayList<>();

    /**
     * A list of {@code entityName} whose grid "billlistap" has the page's selected rows, with a toolbar
     * "toolbarap" and a filter panel "filtercontainerap" of the fields the schema's "filters" of the form id
     * name ("fast", "common").
     */
    public ListView(String entityName, FormShowParameter formShowParameter, Page page) {
        super(formShowParameter, null, page);
        this.entityName = entityName;
        Container root = (Container) getRootControl();
        Container panel = new Container();
        addControl(panel, root);
        BillList billList = new BillList(page.selectedRows);
        billList.setKey("billlistap");
        addControl(billList, panel);
        Toolbar toolbar = new Toolbar();
        toolbar.setKey("toolbarap");
        addControl(toolbar, root);
        JSONObject filters = Store.type(formShowParameter.getFormId()).getJSONObject("filters");
        if (filters != null) {
            filters.getJSONArray("fast").forEach(field -> fastColumns.add(new FilterColumn((String) field)));
            filters.getJSONArray("common").forEach(field -> commonColumns.add(new CommonFilterColumn((String) field)));
        }
        FilterContainer filterContainer = new FilterContainer();
        filterContainer.setKey("filtercontainerap");
        filterContainer.getItems().addAll(Arrays.asList(new FastSearchGridView(fastColumns),
                new FilterGridView(commonColumns), new SchemeFilterView(new ArrayList<>())));
        addControl(filterContainer, root);
    }

    /**
     * Shows a list inside the parent page: its plug-ins are those of the form's metadata; its events come
     * in the platform's order, the filter panel's set-up among them.
     */
    public static ListView show(ListShowParameter parameter, Page parent) {
        parent.shown.add("list shown: " + parameter.getFormId() + " " + JSON.toJSONString(parameter.getCustomParams()));
        Page page = new Page(parent.shown);
        ListView view = new ListView(parameter.getBillFormId(), parameter, page);
        try {
            for (Plugin plugin : FormMetadataCache.getFormConfig(parameter.getFormId()).getPlugins()) {
                AbstractFormPlugin instance = (AbstractFormPlugin) Class.forName(plugin.getClassName()).getDeclaredConstructor().newInstance();
                instance.setView(view);
                page.plugins.add(instance);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        EventObject event = new EventObject(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        FilterContainerInitArgs init = new FilterContainerInitArgs(view.fastColumns);
        view.fire(plugin -> plugin.filterContainerInit(init));
        view.fire(plugin -> plugin.afterCreateNewData(event));
        view.fire(plugin -> plugin.beforeBindData(event));
        view.fire(plugin -> plugin.afterBindData(event));
        view.updateView();
        return view;
    }

    public String getEntityName() {
        return entityName;
    }

    /**
     * The list reloads the rows of its grid's entity that meet the filter panel's conditions and those the
     * plug-ins set; the form it shows them in, its toolbar and its filter panel come with them.
     */
    @Override
    public void updateView() {
        BillList billList = getControl("billlistap");
        String entity = billList.getEntityType().getName();
        SetFilterEvent event = new SetFilterEvent(null, panelFilters());
        fire(plugin -> plugin.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        List<String> toolbar = ((Toolbar) getControl("toolbarap")).getItemIds();
        page.shown.add("rows of " + entity + (getBillFormId() == null ? "" : " in " + getBillFormId())
                + (toolbar.isEmpty() ? "" : " (toolbar " + String.join(",", toolbar) + ")") + ":\n"
                + Store.select(entity, filters.toArray(new QFilter[0])).stream().map(row -> Store.json(row).toJSONString())
                .collect(Collectors.joining("\n")));
        if (!fastColumns.isEmpty() || !commonColumns.isEmpty()) {
            page.shown.add("filter panel: fast " + fastColumns.stream().map(FilterColumn::getFieldName).collect(Collectors.joining(","))
                    + "; " + commonColumns.stream().map(Object::toString).collect(Collectors.joining("; ")));
        }
    }

    /** The user searches with the filter panel's values (field to value; values joined by ","). */
    public void search(Map<String, String> values) {
        customFilter.clear();
        values.forEach((field, value) -> {
            Map<String, List<Object>> entry = new HashMap<>();
            entry.put("FieldName", new ArrayList<>(List.of(field)));
            entry.put("Value", new ArrayList<>(List.of(value)));
            customFilter.add(entry);
        });
        Map<String, List<Map<String, List<Object>>>> filterValues = new HashMap<>();
        filterValues.put("customfilter", customFilter);
        FilterContainerSearchClickArgs args = new FilterContainerSearchClickArgs(panelFilters(), filterValues);
        fire(plugin -> plugin.filterContainerSearchClick(args));
        updateView();
    }

    /** The user opens a lookup of the filter panel: the rows of the field's reference that the plug-ins leave. */
    public void f7(String field) {
        BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(field);
        fire(plugin -> plugin.filterContainerBeforeF7Select(event));
        String entity = ((BillList) getControl("billlistap")).getEntityType().getName();
        String target = Store.type(entity).getJSONObject("refs").getString(field.split("\\.")[0]);
        page.shown.add("f7 " + field + ": " + Store.choices(target, event.getQfilters()));
    }

    /** A condition a field of the filter panel with a value: "=", or "in" for values joined by ",". */
    private List<QFilter> panelFilters() {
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
        for (AbstractFormPlugin plugin : new ArrayList<>(page.plugins)) {
            if (plugin instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) plugin);
            }
        }
    }
}
