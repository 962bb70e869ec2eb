// Stand-in for the host platform: what a form is opened with.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private String caption;
    private final String pageId = UUID.randomUUID().toString();

    /** A show parameter of the form whose id the map gives under "formId". */
    public static FormShowParameter createFormShowParameter(Map<String, Object> parameters) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) parameters.get("formId"));
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** Keeps the map itself, so what is put into it later is passed too. */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setShowTitle(boolean showTitle) {
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The id of the page the form is shown in, known before it is shown. */
    public String getPageId() {
        return pageId;
    }
}
