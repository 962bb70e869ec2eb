/*
 * List plugin for recorded exceptions. Rows are sorted newest first by createtime, and the
 * createtime common filter gets the default value "63". The view-stack toolbar item shows the
 * stored stack text of one selected record in a detail dialog.
 */
package kd.ssc.task.formplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.task.util.RecordExceptionUtil;

public class RecordExceptionListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.setOrderBy("createtime desc");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("tblviewstack".equalsIgnoreCase(itemKey)) {
            // 异常堆栈
            this.openDetailDialog("exceptstack_tag", ResManager.loadKDString("异常堆栈", "RecordExceptionListPlugin_0", "ssc-task-formplugin"));
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs contInitEvent) {
        super.filterContainerInit(contInitEvent);
        List<FilterColumn> commonFilters = contInitEvent.getCommonFilterColumns();//获取界面上的所有简单条件
        for (FilterColumn filterColumn : commonFilters) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if ("createtime".equalsIgnoreCase(fieldName)) {
                // Only the createtime filter gets this default; other common filters keep their
                // own defaults.
                filterColumn.setDefaultValue("63");
            }
        }
    }

    private void openDetailDialog(String field, String tip) {
        ListSelectedRowCollection selectedRows = ((BillList) this.getControl("billlistap")).getSelectedRows();
        // Exactly one row must be selected. Selecting none or more than one each shows its own tip
        // and stops.
        if (selectedRows == null || selectedRows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "RecordExceptionListPlugin_1", "ssc-task-formplugin"));
            return;
        }
        if (selectedRows != null && selectedRows.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。", "RecordExceptionListPlugin_2", "ssc-task-formplugin"));
            return;
        }
        Object id = selectedRows.get(0).getPrimaryKeyValue();
        // Only the requested field is loaded for the selected primary key, and its text is passed
        // to RecordExceptionUtil for display under the given title.
        DynamicObject recordExcept = BusinessDataServiceHelper.loadSingle(id, "task_recordexcept", field);
        String msgcontent = recordExcept.getString(field);
        RecordExceptionUtil.openShowDetailDialog(this.getView(), tip, msgcontent);
    }
}
