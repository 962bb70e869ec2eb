// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.container.Container;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillList extends Container {
    private final ListSelectedRowCollection selectedRows;
    private final List<CreateListColumnsListener> createListColumnsListeners = new ArrayList<>();
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    /** The ids of the rows the list shows, in their order. */
    private final List<String> shownIds = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private String orderBy;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public BillList() {
        this(new ListSelectedRowCollection());
    }

    /** The entity whose rows the list shows: its view's. */
    public EntityType getEntityType() {
        return new QueryEntityType(((ListView) getView()).getEntityName());
    }

    public void setBillFormId(String billFormId) {
    }

    public void changeBillFormId(String billFormId) {
    }

    public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
        return createListColumnsListeners;
    }

    /** The stand-in builds no columns and sorts on no user's click; the column, data-binding and sort listeners are not told. */
    public void addListFieldsControlListeners(Consumer<EventObject> listener) {
    }

    public void addBeforeBindDataListener(Consumer<EventObject> listener) {
    }

    public void addListRowSortListeners(Consumer<EventObject> listener) {
    }

    public void setListFieldsControlColumns(List<Map<String, Object>> columns) {
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** The state of the list's rows: its sort. */
    public static class EntryState {
        private String sortInfo;

        public String getSortInfo() {
            return sortInfo;
        }

        public void setSortInfo(String sortInfo) {
            this.sortInfo = sortInfo;
        }
    }

    /** The selected rows, each with its index in the rows shown. */
    public ListSelectedRowCollection getSelectedRows() {
        for (ListSelectedRow row : selectedRows) {
            row.setRowKey(shownIds.indexOf(String.valueOf(row.getPrimaryKeyValue())));
        }
        return selectedRows;
    }

    public void clearSelection() {
        selectedRows.clear();
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void addSetFilterListener(SetFilterListener listener) {
        setFilterListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkClickListeners.add(listener);
    }

    public void addCreateListDataProviderListener(CreateListDataProviderListener listener) {
        createListDataProviderListeners.add(listener);
    }

    /**
     * Reloads and shows the rows of the list's entity: the list plug-ins and the set-filter listeners (each told
     * once) give the filters, besides the filter panel's conditions and those the list was opened with, and the
     * order ("field [desc]"; else the grid's order); the data provider a listener gives (else the plain one)
     * reads the stored rows that meet them.
     */
    public void refresh() {
        ListView list = (ListView) getView();
        String entity = getEntityType().getName();
        SetFilterEvent event = new SetFilterEvent(null, list.panelFilters());
        List<AbstractListPlugin> plugins = list.listPlugins();
        plugins.forEach(plugin -> plugin.setFilter(event));
        setFilterListeners.stream().filter(listener -> !plugins.contains(listener)).forEach(listener -> listener.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        if (list.getFormShowParameter() instanceof ListShowParameter) {
            filters.add(((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().getFilter());
            filters.addAll(((ListShowParameter) list.getFormShowParameter()).getListFilterParameter().getQFilters());
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        createListDataProviderListeners.forEach(listener -> listener.createListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQueryBuilder(new QueryBuilder(entity, filters));
        List<DynamicObject> rows = new ArrayList<>(provider.getData(0, Integer.MAX_VALUE));
        String order = event.getOrderBy() != null ? event.getOrderBy() : orderBy;
        if (order != null) {
            rows.sort(BusinessDataServiceHelper.order(order));
        }
        shownIds.clear();
        rows.forEach(row -> shownIds.add(String.valueOf(row.getPkValue())));
        list.showRows(entity, rows);
    }

    /** The user clicks the link of the field in that row of the rows shown; the link listeners are told. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperLinkClickListeners.forEach(listener -> listener.hyperLinkClick(event));
    }
}
