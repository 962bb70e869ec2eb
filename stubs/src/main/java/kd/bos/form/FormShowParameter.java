// Stand-in for the host platform: what a form is opened with.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private final Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private CloseCallBack closeCallBack;
    private final OpenStyle openStyle = new OpenStyle();
    private final String pageId = UUID.randomUUID().toString();
    private boolean showTitle = true;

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

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getPageId() {
        return pageId;
    }
}
