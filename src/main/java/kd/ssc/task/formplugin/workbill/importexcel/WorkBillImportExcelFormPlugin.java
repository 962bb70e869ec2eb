/*
 * Lets a user download an Excel template, upload a filled-in workbook and send its parsed field
 * rows back to the page that opened this popup. An upload stores the attachment URL in the page
 * cache and enables the import button, and removing the attachment clears the URL and disables the
 * button again. On import, the cached URL is parsed and the rows are checked against panel and
 * field numbers that the parent passed in as custom parameters. If any check fails, an error
 * dialog opens and the popup stays; otherwise the converted map goes back to the parent and the
 * popup closes.
 */
package kd.ssc.task.formplugin.workbill.importexcel;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.ssc.task.business.workbill.excel.WorkBillExcelInfo;
import kd.ssc.task.business.workbill.excel.WorkBillImportExcelHelper;

/**
 * 工单Excel导入弹窗插件，解析Excel中的字段信息并转换后返回父页面
 */
public class WorkBillImportExcelFormPlugin extends AbstractFormPlugin implements UploadListener, ClickListener {

    /**日志*/
    private static Log log = LogFactory.getLog(WorkBillImportExcelFormPlugin.class);

    /**模板下载按钮*/
    private static final String BTN_DOWNLOAD_EXCEL = "buttonap";

    /**
     * Key of the import button, which is enabled only while an uploaded attachment URL is cached.
     */
    private static final String BTN_OK = "btnok";

    /**附件控件*/
    private static final String KEY_ATTACHMENTPANEL = "attachmentpanelap";

    /**配置信息附件地址*/
    private static final String KEY_URL = "url";

    /**
     * Both buttons and the attachment panel must be registered here, or click, afterUpload and
     * afterRemove are never called on this plugin.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //添加按钮监听事件
        addClickListeners(BTN_DOWNLOAD_EXCEL);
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
        if (BTN_DOWNLOAD_EXCEL.equalsIgnoreCase(ctrl.getKey())) {
            downloadExcelFile();
        } else if (BTN_OK.equalsIgnoreCase(ctrl.getKey())) {
            String attachmentUrl = getPageCache().get(KEY_URL);
            //解析Excel文件
            List<WorkBillExcelInfo> workBillExcelInfos = WorkBillImportExcelHelper.parsingExcel(attachmentUrl);
            //从父端获取信息
            FormShowParameter parameter = this.getView().getFormShowParameter();
            // These are unchecked casts, so the parent must pass a Map<String,String> under
            // panelNumAndTypeMap and a List<String> under fieldNumList, or a ClassCastException
            // can surface where the helper uses them.
            Map<String, String> existPanelNumMap = (Map<String, String>) parameter.getCustomParam("panelNumAndTypeMap");
            List<String> existFieldNumList = (List<String>) parameter.getCustomParam("fieldNumList");
            //校验Excel中字段信息
            List<String> errMsgList = WorkBillImportExcelHelper.checkFieldInfoValid(workBillExcelInfos, existFieldNumList, existPanelNumMap);
            // Any validation message blocks the whole import: the error dialog opens and this
            // popup stays open with its attachment.
            if (CollectionUtils.isNotEmpty(errMsgList)) {
                showErrorForm(errMsgList);
                return;
            }
            //转换数据
            Map<String, List<WorkBillExcelInfo>> resultMap = WorkBillImportExcelHelper.covertData(workBillExcelInfos, existPanelNumMap);
            //将转换好的数据传递给父端界面
            this.getView().returnDataToParent(resultMap);
            //关闭弹窗
            this.getView().close();
        }
    }

    /**
     * 下载标准模板
     */
    private void downloadExcelFile() {
        // The template is read from the classpath root, and try-with-resources closes the stream
        // once the temporary copy is saved.
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("WorkBillImportTemplate.xlsx")) {
            TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            // The copy goes into the shared temp-file cache under a display name, with 60 as the
            // timeout argument, and the browser is sent its full URL.
            String tempUrl = cache.saveAsFullUrl("工单导入字段模板.xlsx", in, 60);
            this.getView().download(tempUrl);
        } catch (IOException ex) {
            log.error("download template error:" + ex);
            throw new KDBizException(ResManager.loadKDString("模板下载异常。", "WorkBillImportFormPlugin_0", "ssc-task-formplugin"));
        }
    }

    @Override
    public void afterUpload(UploadEvent evt) {
        UploadListener.super.afterUpload(evt);
        // Only the first uploaded entry is read; a null entry or one without a url key leaves an
        // empty string in the cache.
        Map<String, Object> attachmentInfoMap = (Map<String, Object>) evt.getUrls()[0];
        String attachmentUrl = Optional.ofNullable(attachmentInfoMap).map(map -> map.get(KEY_URL)).map(url -> url.toString()).orElse("");
        this.getPageCache().put(KEY_URL, attachmentUrl);
        //设置导入按钮可点击
        this.getView().setEnable(Boolean.TRUE, BTN_OK);

    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
        // Resets the cached URL and disables import, which returns the form to its state after
        // afterCreateNewData.
        this.getPageCache().put(KEY_URL, "");
        //设置导入按钮不可点击
        this.getView().setEnable(Boolean.FALSE, BTN_OK);

    }

    /**
     * 弹出错误信息的弹窗
     * @param errorList 错误信息
     */
    private void showErrorForm( List<String> errorList) {
        // No close callback is set here, so closing the error form does not notify this plugin.
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("ssc_wb_import_error_form");
        parameters.setCustomParam("errorMsg", errorList);
        this.getView().showForm(parameters);
    }
}
