/*
 * Gives the module's list pages an edit action and a delete action on their selected rows, both
 * using the list's bill form id and the primary keys of the selected rows. initialize registers
 * the two buttons. click sends the edit button straight to modify. The delete button instead opens
 * a confirm box whose callback id brings the answer back through confirmCallBack, which then calls
 * delete.
 */
package kd.ssc.task.formplugin.imports;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * The base of the module's lists: the button "btnmodify" opens the selected row for edit, and "btn_del"
 * deletes the selected rows once the user confirms. A subclass may ask for the same confirmation with the
 * callback id "callBackId"; its Yes deletes the selected rows here.
 */
public abstract class TaskAbstractListPlugin extends AbstractListPlugin {

    private static final String BTN_MODIFY = "btnmodify";

    private static final String BTN_DEL = "btn_del";

    private static final String CALLBACK_DELETE = "callBackId";

    @Override
    public void initialize() {
        super.initialize();
        // Without this registration click is never called for either button, so neither action can
        // run.
        addClickListeners(BTN_MODIFY, BTN_DEL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_MODIFY.equals(key)) {
            modify();
        } else if (BTN_DEL.equals(key)) {
            // This only asks the question; nothing is deleted here, because the rows are removed
            // later in confirmCallBack when the answer comes back under CALLBACK_DELETE.
            this.getView().showConfirm(
                ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗？", "TaskAbstractListPlugin_0", "ssc-task-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_DELETE, this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // The base class handles the event first. Any other callback id, or any result other than
        // Yes, leaves the rows as they are.
        if (CALLBACK_DELETE.equals(evt.getCallBackId()) && evt.getResult() == MessageBoxResult.Yes) {
            delete();
        }
    }

    /**
     * Opens the bill of the one selected row in edit status.
     */
    private void modify() {
        IListView list = (IListView) this.getView();
        ListSelectedRowCollection selectedRows = list.getSelectedRows();
        // Editing needs exactly one row: with none or with two selected rows the tip is shown and
        // no form opens.
        if (selectedRows.size() != 1) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择一条数据。", "TaskAbstractListPlugin_1", "ssc-task-formplugin", new Object[0]));
            return;
        }
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(list.getBillFormId());
        parameter.setPkId(selectedRows.get(0).getPrimaryKeyValue());
        parameter.setStatus(OperationStatus.EDIT);
        // The bill opens as a modal dialog over the list.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * Deletes the selected rows and reloads the list.
     */
    private void delete() {
        IListView list = (IListView) this.getView();
        // Takes the primary keys of every selected row; an empty selection stops before any delete
        // call.
        List<Object> ids = list.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        if (ids.isEmpty()) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请选择要执行的数据。", "TaskAbstractListPlugin_2", "ssc-task-formplugin", new Object[0]));
            return;
        }
        // Deletes in one call, with an id-in filter over the bill form of the list.
        DeleteServiceHelper.delete(list.getBillFormId(), new QFilter[]{new QFilter("id", "in", ids)});
        // Clears the selection so it no longer holds the ids of rows that were just deleted.
        list.clearSelection();
        this.getView().showSuccessNotification(
            ResManager.loadKDString("删除成功。", "TaskAbstractListPlugin_3", "ssc-task-formplugin", new Object[0]));
        // Reloads the list so the deleted rows disappear from the view.
        this.getView().updateView();
    }
}
