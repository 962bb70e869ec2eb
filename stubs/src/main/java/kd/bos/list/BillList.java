// Stand-in for the host platform: the grid of a list, with the rows the user selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.entity.EntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.container.Container;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.mvc.list.ListView;

public class BillList extends Container {
    private final ListSelectedRowCollection selectedRows;
    private final List<CreateListColumnsListener> createListColumnsListeners = new ArrayList<>();
    private final List<Consumer<EventObject>> listeners = new ArrayList<>();
    private final EntryState entryState = new EntryState();
    private String billFormId;
    private List<Map<String, Object>> listFieldsControlColumns;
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
        this.billFormId = billFormId;
    }

    public void changeBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
        return createListColumnsListeners;
    }

    /** The stand-in keeps the column, data-binding and sort listeners; it builds no columns and sorts nothing. */
    public void addListFieldsControlListeners(Consumer<EventObject> listener) {
        listeners.add(listener);
    }

    public void addBeforeBindDataListener(Consumer<EventObject> listener) {
        listeners.add(listener);
    }

    public void addListRowSortListeners(Consumer<EventObject> listener) {
        listeners.add(listener);
    }

    public void setListFieldsControlColumns(List<Map<String, Object>> columns) {
        this.listFieldsControlColumns = columns;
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

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
