/*
 * Enables and disables task_interfaceconfig records from the list toolbar, where an "enable" value
 * of "1" means enabled and "0" means disabled. Clicks on "tbldisable" and "tblenable" each require
 * exactly one selected row, reload that record by its primary key, and stop with a tip when it
 * already has the target value. Otherwise a new object holding only the id and the new enable
 * value is passed to SaveServiceHelper.update, and the view is refreshed. Enabling also requires
 * that no record with the same "interfacename" is enabled already, so at most one record per
 * interface name becomes enabled this way.
 */
package kd.ssc.task.formplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 类功能描述：接口启用禁用配置
 */
public class InterfaceconfigPlugin extends AbstractListPlugin {
    /**
     * 功能实现：启用禁用数据
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if (StringUtils.equals(itemKey, "tbldisable")) {
            ListSelectedRowCollection selectedRows = ((BillList) this.getControl("billlistap")).getSelectedRows();
            // With an empty selection, disabling returns without any message, unlike the enable
            // path below, which shows a tip.
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() < 1) {
                return;
            } else if (selectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。","InterfaceconfigPlugin_0", "ssc-task-formplugin",  new Object[0]));
                return;
            } else {
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
                // The record is reloaded from the database so the check uses the stored enable
                // value rather than the list display.
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_interfaceconfig",
                        "id,number,enable,interfacename,implementname",
                        new QFilter[]{qFilter });
                String enable = (String) dynamicObject.get("enable");
                String number = (String) dynamicObject.get("number");
                // Only a stored value of "0" counts as already disabled; any other value, null
                // included, goes on to be disabled.
                if (StringUtils.equals(enable, "0")) {
                    this.getView().showTipNotification(ResManager.loadKDString("数据已禁用。","InterfaceconfigPlugin_1", "ssc-task-formplugin",  new Object[0]));
                    return;
                } else {
                    // The object built here carries only the id and the new enable value and is
                    // passed to update for that id.
                    DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject("task_interfaceconfig");
                    dyo.set("id", primaryKeyValue);
                    dyo.set("enable", "0");
                    SaveServiceHelper.update(new DynamicObject[]{dyo});
                    // The view is refreshed before the success message so the list shows the new
                    // state.
                    this.getView().updateView();
                    this.getView().showSuccessNotification(ResManager.loadKDString("数据已成功禁用。","InterfaceconfigPlugin_2","ssc-task-formplugin",  new Object[0]));
                }
            }
        }
        // This is a separate if rather than an else, so both keys are checked on every click,
        // though a single item key can match only one of them.
        if (StringUtils.equals(itemKey, "tblenable")) {
            ListSelectedRowCollection selectedRows = ((BillList) this.getControl("billlistap")).getSelectedRows();
            if (CollectionUtils.isEmpty(selectedRows) || selectedRows.size() < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","InterfaceconfigPlugin_3", "ssc-task-formplugin",  new Object[0]));
                return;
            } else if (selectedRows.size() > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一条数据。","InterfaceconfigPlugin_0", "ssc-task-formplugin",  new Object[0]));
                return;
            } else {
                ListSelectedRow listSelectedRow = selectedRows.get(0);
                Object primaryKeyValue = listSelectedRow.getPrimaryKeyValue();
                QFilter qFilter = new QFilter("id", "=", primaryKeyValue);
                DynamicObject dynamicObject = QueryServiceHelper.queryOne("task_interfaceconfig",
                        "id,number,enable,interfacename,implementname",
                        new QFilter[]{qFilter });
                String enable = (String) dynamicObject.get("enable");
                String number = (String) dynamicObject.get("number");
                String interfacename = (String) dynamicObject.get("interfacename");
                // A stored value of "1" is treated as already enabled, and nothing is written.
                if (StringUtils.equals(enable, "1")) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("数据已开启。","InterfaceconfigPlugin_4", "ssc-task-formplugin",  new Object[0]),number));
                    return;
                } else {

                    // Any record with the same interface name whose enable value is "1" blocks
                    // this one; for example, if records A and B share interface name X and A is
                    // enabled, enabling B stops here until A is disabled.
                    QFilter interfacenameQFilter = new QFilter("interfacename", "=", interfacename);
                    QFilter enableQFilter = new QFilter("enable", "=", "1");
                    if (QueryServiceHelper.exists("task_interfaceconfig", new QFilter[]{interfacenameQFilter,enableQFilter })) {
                        this.getView().showTipNotification(String.format(ResManager.loadKDString("%s：该类别已存在“已启用”的数据。","InterfaceconfigPlugin_5",
                                "ssc-task-formplugin",  new Object[0]),interfacename));
                        return;
                    }
                    // As in the disable branch, only the id and the new enable value "1" are
                    // written, followed by a refresh and a success message.
                    DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject("task_interfaceconfig");
                    dyo.set("id", primaryKeyValue);
                    dyo.set("enable", "1");
                    SaveServiceHelper.update(new DynamicObject[]{dyo});
                    this.getView().updateView();
                    this.getView().showSuccessNotification(ResManager.loadKDString("数据已成功启用。","InterfaceconfigPlugin_6", "ssc-task-formplugin",  new Object[0]));
                }
            }
        }
    }

}
