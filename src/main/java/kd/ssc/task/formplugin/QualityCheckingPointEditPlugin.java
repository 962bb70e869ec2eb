/*
 * Edit-form plugin for a quality-check point that guards renames and cleans copied data. When the
 * point is opened for editing, the plugin locks the number and caches the loaded name. A save that
 * changes that name is cancelled and a Yes/No confirmation is shown; Yes stores a confirmYes
 * page-cache flag and runs save again, which then passes. A successful save refreshes the cached
 * name and drops the flag. On copy, a referenced scoring rule whose enable value is "0" is
 * cleared.
 */
package kd.ssc.task.formplugin;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Save;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.task.formplugin.util.MetadataUtil;

import org.apache.commons.lang3.StringUtils;

public class QualityCheckingPointEditPlugin extends AbstractBillPlugIn {

    private static final String CACHE_KEY_NAME_BEFORE_SAVE = "nameBeforeSave";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // The cached name is the baseline for nameUpdated. It is stored only in EDIT status, and
        // nameUpdated is only called in that status.
        if (opStatus.equals(OperationStatus.EDIT)) {
            this.getView().setEnable(Boolean.FALSE, "number");
            saveCurrNameInCache();
        }
    }

    /**
     * 修改名称后保存前弹框确认，确认后才继续进行保存操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        IDataModel model = this.getModel();
        Object source = args.getSource();
        if (source instanceof Save) {
            Object createOrg = model.getValue("createorg");
            // Every save copies the creating organisation into ssccenter before any other check,
            // even when the save is then cancelled to ask for confirmation.
            model.setValue("ssccenter", createOrg);
            String name = this.getModel().getValue("name").toString();
            // A blank name skips the rename check without cancelling the save.
            if (StringUtils.isBlank(name)) {
                return;
            }
            String confirmYes = this.getPageCache().get("confirmYes");
            // The flag set in confirmCallBack lets the re-invoked save through without asking
            // again. It is cleared only after a successful save, so after a failed save the next
            // save also skips the prompt.
            if (!"true".equals(confirmYes)) {
                if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.EDIT)
                        && nameUpdated()) {
                    args.setCancel(Boolean.TRUE);
                    this.getView().showConfirm(ResManager.loadKDString("修改后被引用的质检方案及历史任务将同步更新，确认要修改吗？",
                            "QualityCheckingPointEditPlugin_0","ssc-task-formplugin"), MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("confirmSave",this));
                }
            }
        }
    }

    private boolean nameUpdated() {
        String currName = this.getModel().getValue("name").toString();
        String cachedName = this.getPageCache().get(CACHE_KEY_NAME_BEFORE_SAVE);
        return !cachedName.equals(currName);
    }

    /**
     * 保存前的提示框调用
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes on this dialog resumes saving; No or closing the dialog leaves the save
        // cancelled.
        if ("confirmSave".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getPageCache().put("confirmYes","true");
            this.getView().invokeOperation("save");
        }
    }

    /**
     * 当前名称保存在缓存中
     */
    private void saveCurrNameInCache() {
        String name = this.getModel().getValue("name").toString();

        name = name == null ? "" : name;
        this.getView().getPageCache().put(CACHE_KEY_NAME_BEFORE_SAVE, name);
    }

    @Override
    public void afterCopyData(EventObject e) {
        //复制质检方案-未启用评分规则的话不复制规则
        IFormView view = this.getView();
        IDataModel model = view.getModel();
        // 是否存在租户评分规则表
        boolean exists = MetadataUtil.existEntity("fircm_subscorerule");
        if (!exists) {
            return;
        }
        //租户评分规则，只做单选，不考虑entry的情况
        Object subscorerule = model.getValue("subscorerule");
        if (!Objects.isNull(subscorerule)) {
            DynamicObject subscoreruleDy = (DynamicObject) subscorerule;
            long id = subscoreruleDy.getLong("id");
            // The rule is loaded again by id so that its current enable value is read, rather than
            // the value on the copied reference.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "fircm_subscorerule");
            String enable = dynamicObject.getString("enable");
            if ("0".equals(enable)) {
                model.setValue("subscorerule", null);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        Object source = args.getSource();
        if (source instanceof Save && args.getOperationResult().isSuccess()) {
            // 保存成功后刷新缓存的名称，并清除确认标记
            saveCurrNameInCache();
            // Removing the flag makes the next rename in this view ask for confirmation again.
            this.getPageCache().remove("confirmYes");
        }
    }
}
