// Stand-in for the host platform: what a form is opened with.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final String pageId = "page" + ++pages;
    private static int pages;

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

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    /** The page the form is shown in. */
    public String getPageId() {
        return pageId;
    }

    /** Whether the client shows the form's title; the stand-in shows none. */
    public void setShowTitle(boolean showTitle) {
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
