// Stand-in for the host platform: what a plug-in sees of its form.
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showTipNotification(String message, int milliseconds);

    void showSuccessNotification(String message);

    void showSuccessNotification(String message, int milliseconds);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showOperationResult(OperationResult result);

    void showForm(FormShowParameter parameter);

    void openUrl(String url);

    /** The view of a page shown from this one (e.g. a list in a container). */
    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    void sendFormAction(IFormView view);

    <T> T getService(Class<T> type);

    /** Runs an operation of the form as if the user asked for it. */
    OperationResult invokeOperation(String operationKey);

    void returnDataToParent(Object data);

    void close();

    void setStatus(OperationStatus status);

    void download(String url);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);

    void addCustomControls(String... keys);

    Control getRootControl();
}
