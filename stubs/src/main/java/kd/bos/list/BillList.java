// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.CreateListDataProviderListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    /** The ids of the rows the list shows, in their order. */
    private final List<String> shownIds = new ArrayList<>();
    private String orderBy;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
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
     * once) give the filters, besides the filter panel's values, and the order ("field [desc]"; else the grid's
     * order); the data provider a listener gives (else the plain one) reads the stored rows that meet them.
     */
    public void refresh() {
        ListView list = (ListView) getView();
        SetFilterEvent event = new SetFilterEvent();
        List<AbstractListPlugin> plugins = list.listPlugins();
        plugins.forEach(plugin -> plugin.setFilter(event));
        setFilterListeners.stream().filter(listener -> !plugins.contains(listener)).forEach(listener -> listener.setFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        list.getFilterValues().forEach((field, values) -> filters.add(new QFilter(field, "in", values)));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        createListDataProviderListeners.forEach(listener -> listener.createListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQueryBuilder(new QueryBuilder(list.getBillFormId(), filters));
        List<DynamicObject> rows = new ArrayList<>(provider.getData(0, Integer.MAX_VALUE));
        String order = event.getOrderBy() != null ? event.getOrderBy() : orderBy;
        if (order != null) {
            String[] words = order.trim().split("\\s+");
            Comparator<DynamicObject> byField = Comparator.comparing(row -> row.getString(words[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        shownIds.clear();
        rows.forEach(row -> shownIds.add(String.valueOf(row.getPkValue())));
        show("rows of " + list.getBillFormId() + ":\n" + Store.text(rows));
    }

    /** The user clicks the link of the field in that row of the rows shown; the link listeners are told. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperLinkClickListeners.forEach(listener -> listener.hyperLinkClick(event));
    }
}
