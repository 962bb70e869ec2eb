/*
 * Replaces the standard lookup on the applycond field with a modal ssc_taskbillf7cond form that is
 * scoped to the selected bind bill. registerListener hooks this plugin into the field's before-F7
 * event. beforeF7Select cancels the default lookup for a button click or a set-by-id call from the
 * client and opens the custom form instead. When that form closes, the callback tagged
 * CB_APPLYCOND_F7 writes any returned value into applycond.
 */
package kd.ssc.task.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 适用条件选择F7窗口的插件
 */
public class TaskRuleApplyCondF7SelectPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String KEY_APPLYCOND = "applycond";
    private static final String CB_APPLYCOND_F7 = "applycond_f7_close";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit applyCond = this.getControl(KEY_APPLYCOND);
        // 注册输入F7前事件
        applyCond.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit bdEdit = (BasedataEdit)e.getSource();
        String sourceMethod = e.getSourceMethod();
        // Other fields and other source methods fall through, so the default lookup runs unchanged
        // for them.
        if(KEY_APPLYCOND.equals(bdEdit.getKey())) {
            if("click".equals(sourceMethod)) { // 用户点击F7按钮
                // Cancelling stops the platform's own basedata list from opening alongside the
                // custom form.
                e.setCancel(true);
                showApplyCondF7Form();
            } else if ("setItemByIdFromClient".equals(sourceMethod)){
                //客户端按id设值
                this.showApplyCondF7Form();
                e.setCancel(true);
            }
        }
    }

    private void showApplyCondF7Form() {
        // 取来源单据
        DynamicObject bindBillDynObj = (DynamicObject)this.getModel().getValue("bindbill");
        if(bindBillDynObj != null) {
            FormShowParameter fsp = new FormShowParameter();
            fsp.getOpenStyle().setShowType(ShowType.Modal);
            fsp.setFormId("ssc_taskbillf7cond");
            // The bind bill number is handed to the modal form as the custom parameter bindbill.
            fsp.setCustomParam("bindbill",bindBillDynObj.getString("number"));
            // This action id lets closedCallBack tell this form's return apart from other
            // callbacks.
            fsp.setCloseCallBack(new CloseCallBack(this, CB_APPLYCOND_F7));
            this.getView().showForm(fsp);
        } else {
            // With no bind bill selected, no form opens and only a tip is shown.
            this.getView().showTipNotification(ResManager.loadKDString("请先填写来源单据。", "TaskRuleEditPlugin_25", "ssc-task-formplugin", new Object[0]));
        }

    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if (CB_APPLYCOND_F7.equals(actionId)) {
            Object returnData = event.getReturnData();
            // A null return, such as closing without a choice, leaves the current applycond value
            // unchanged.
            if(returnData != null) {
                // 适用条件
                this.getModel().setValue(KEY_APPLYCOND, returnData);
            }
        }
    }
}
