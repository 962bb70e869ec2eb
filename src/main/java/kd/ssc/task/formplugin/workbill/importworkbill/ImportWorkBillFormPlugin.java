/*
 * Uploads a work bill template package and, after the user confirms, imports it for an
 * organization that the parent page passes in. The attachment URL is kept in the page cache from
 * afterUpload until the confirmation, and the import button is enabled only while an attachment is
 * present. Clicking the button opens a Yes/No confirmation whose answer comes back through
 * confirmCallBack, which runs the import, returns the error messages to the parent and closes the
 * popup.
 */
package kd.ssc.task.formplugin.workbill.importworkbill;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.ssc.task.business.workbill.file.WorkBillImportHelper;

/**
 * 工单模板包导入弹窗插件
 */
public class ImportWorkBillFormPlugin extends AbstractFormPlugin implements UploadListener, ClickListener {

    /**
     * Key of the import button, which is enabled only while an uploaded URL is cached.
     */
    private static final String BTN_OK = "btnok";

    /**附件控件*/
    private static final String KEY_ATTACHMENTPANEL = "attachmentpanelap";

    /**配置信息附件地址*/
    private static final String KEY_URL = "url";

    /**回调ID*/
    private static final String CALLBACKID_CONFIRM_IMPORT = "confirmImport";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加按钮监听事件
        addClickListeners(BTN_OK);
        //文件上传监听事件
        AttachmentPanel attachmentPanel = this.getView().getControl(KEY_ATTACHMENTPANEL);
        attachmentPanel.addUploadListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //设置导入按钮不可点击
        this.getView().setEnable(Boolean.FALSE, BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctrl = (Control) evt.getSource();
        // The click does not import anything itself: it only asks for confirmation, warning that
        // the existing structure is overwritten and that unknown creating-org numbers fall back to
        // the current business org.
        if (BTN_OK.equalsIgnoreCase(ctrl.getKey())) {
            String confirmMsg = ResManager.loadKDString("本次操作会覆盖已有的工单结构，当导入工单的创建组织编号不存在时，将导入到当前业务组织，请确认是否导入？",
                    "ImportWorkBillFormPlugin_0", "ssc-task-formplugin");
            this.getView().showConfirm(confirmMsg, MessageBoxOptions.YesNo, new ConfirmCallBackListener(CALLBACKID_CONFIRM_IMPORT,this));
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        UploadListener.super.afterUpload(evt);
        // Only the first uploaded entry is used, and a missing url leaves an empty string.
        Map<String, Object> attachmentInfoMap = (Map<String, Object>) evt.getUrls()[0];
        String attachmentUrl = Optional.ofNullable(attachmentInfoMap).map(map -> map.get(KEY_URL)).map(url -> url.toString()).orElse("");
        this.getPageCache().put(KEY_URL, attachmentUrl);
        //设置导入按钮可点击
        this.getView().setEnable(Boolean.TRUE, BTN_OK);

    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        this.getPageCache().put(KEY_URL, "");
        //设置导入按钮不可点击
        this.getView().setEnable(Boolean.FALSE, BTN_OK);

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // The callback ID filters out other message boxes; answering No leaves the popup open and
        // imports nothing.
        if (CALLBACKID_CONFIRM_IMPORT.equals(event.getCallBackId())) {
            if (event.getResult() == MessageBoxResult.Yes) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                // userOrgId is parsed from its string form, so the parent may pass it as a Long or
                // as a numeric string; a missing value throws before any import starts.
                Long userOrgId = Long.parseLong(parameter.getCustomParam("userOrgId").toString());
                String attachmentUrl = getPageCache().get(KEY_URL);
                List<String> errorMsgList = WorkBillImportHelper.importZipFile(attachmentUrl, userOrgId);
                // The parent receives the helper's error message list as it is, and then the popup
                // closes.
                this.getView().returnDataToParent(errorMsgList);
                //关闭弹窗
                this.getView().close();
            }
        }
    }

}
