/*
 * Provides the shared base for the credit configuration form plugins. It takes the shared-center
 * id passed in by the opener, and after a subclass has saved rows or switched their enable state
 * it writes an operation log entry and reports the outcome. initialize must run first, because
 * sscid is set only there. Subclasses call the two after-methods with the list form id to record
 * in the log and the view that should show the message. On success, both methods clear the model's
 * changed flag, so the stored state now counts as unchanged.
 */
package kd.ssc.task.formplugin.credit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.common.LogBuildUtil;

public class CreditAbstractFormPlugin extends AbstractFormPlugin {
    /**
     * Holds the shared-center id read from the custom parameter "sscid". Subclasses parse it with
     * Long.valueOf for their filters and saved records. It stays null when the parameter is
     * missing or empty.
     */
    protected String sscid;

    @Override
    public void initialize() {
        super.initialize();
        FormShowParameter showParam = this.getView().getFormShowParameter();
        String sscid = (String) showParam.getCustomParam("sscid");
        if (StringUtils.isNotEmpty(sscid)) {
            this.sscid = sscid;
        } else {
            String errorInfo = ResManager.loadKDString("获取共享中心异常，请联系管理员。", "CreditCommonRuleFormPlugin_2", "ssc-task-formplugin", new Object[0]);
            IFormView parentView = this.getView().getParentView();
            // A form opened without a parent shows the error itself. Otherwise the error is set on
            // the parent, and sendFormAction is called with the parent so that the parent's
            // notification goes out with this view's response.
            if (parentView == null) {
                this.getView().showErrorNotification(errorInfo);
            } else {
                parentView.showErrorNotification(errorInfo);
                this.getView().sendFormAction(parentView);
            }
        }
    }

    /**
     * Subclasses call this after their own save. formId is recorded in the operation log under the
     * "save" key, and parentView receives the message. On failure nothing is logged, the result's
     * message is shown as a tip, and the changed flag is left as it is.
     */
    public void afterSaveOperation(OperationResult opResult, String formId, IFormView parentView) {
        if (opResult.isSuccess()) {
            MultiLangEnumBridge opName = new MultiLangEnumBridge("保存", "CreditLevelListPlugin_7",
                    "ssc-task-formplugin");
            MultiLangEnumBridge opDes = new MultiLangEnumBridge("保存成功。", "CreditLevelListPlugin_6",
                    "ssc-task-formplugin");
            OpLogAppInfo opLogAppInfo = LogBuildUtil.buildLogInfo(this.getView(), null, formId, "save", opName, opDes);
            LogServiceHelper.addLog(opLogAppInfo);
            parentView.showSuccessNotification(
                    ResManager.loadKDString("保存成功。", "CreditLevelListPlugin_6", "ssc-task-formplugin", new Object[0]));
            this.getModel().setDataChanged(false);
        } else {
            parentView.showTipNotification(opResult.getMessage());
        }
    }

    /**
     * An opVal of "0" is logged and reported as disable, and any other value as enable. There is
     * no failure branch, so the subclass here calls it only when its status update returned true.
     */
    public void afterUpdateStatus(String opVal, String formId, IFormView parentView) {
        String opKey;
        MultiLangEnumBridge opName;
        MultiLangEnumBridge opDes;
        String msg;
        if ("0".equals(opVal)) {
            opKey = "disable";
            opName = new MultiLangEnumBridge("禁用", "CreditCommonRuleFormPlugin_10",
                    "ssc-task-formplugin");
            opDes = new MultiLangEnumBridge("禁用成功。", "CreditCommonRuleFormPlugin_8", "ssc-task-formplugin");
            msg = ResManager.loadKDString("禁用成功。", "CreditCommonRuleFormPlugin_8", "ssc-task-formplugin", new Object[0]);
        } else {
            opKey = "enable";
            opName = new MultiLangEnumBridge("启用", "CreditCommonRuleFormPlugin_11",
                    "ssc-task-formplugin");
            opDes = new MultiLangEnumBridge("启用成功。", "CreditCommonRuleFormPlugin_9", "ssc-task-formplugin");
            msg = ResManager.loadKDString("启用成功。", "CreditCommonRuleFormPlugin_9", "ssc-task-formplugin", new Object[0]);
        }
        OpLogAppInfo opLogAppInfo = LogBuildUtil.buildLogInfo(this.getView(), null, formId, opKey, opName, opDes);
        LogServiceHelper.addLog(opLogAppInfo);
        parentView.showSuccessNotification(msg);
        this.getModel().setDataChanged(false);
    }
}
