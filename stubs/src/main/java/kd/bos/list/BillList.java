// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.stub.Store;

public class BillList extends Control {
    private final ListSelectedRowCollection selectedRows;
    private final List<SetFilterListener> setFilterListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkClickListeners = new ArrayList<>();
    private final List<CreateListDataProviderListener> createListDataProviderListeners = new ArrayList<>();
    /** The ids of the rows the list shows, in their order. */
    private final List<String> shownIds = new ArrayList<>();
    private String entityName;

    public BillList(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** The entity whose rows the list shows. */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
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
     * Reloads and shows the rows: the set-filter listeners give the conditions, the data provider a listener
     * gives (else the plain one) reads the stored rows that meet them.
     */
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        setFilterListeners.forEach(listener -> listener.setFilter(filterEvent));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        createListDataProviderListeners.forEach(listener -> listener.createListDataProvider(args));
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQueryBuilder(new QueryBuilder(entityName, filterEvent.getQFilters()));
        DynamicObjectCollection rows = provider.getData(0, Integer.MAX_VALUE);
        shownIds.clear();
        rows.forEach(row -> shownIds.add(String.valueOf(row.getPkValue())));
        show("rows of " + entityName + ":\n" + rows.stream().map(row -> Store.json(row).toJSONString()).collect(Collectors.joining("\n")));
    }

    /** The user clicks the link of the field in that row of the rows shown; the link listeners are told. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        HyperLinkClickEvent event = new HyperLinkClickEvent(this, fieldName, rowIndex);
        hyperLinkClickListeners.forEach(listener -> listener.hyperLinkClick(event));
    }
}
