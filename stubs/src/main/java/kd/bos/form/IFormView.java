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

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType, ConfirmCallBackListener listener,
            Map<Integer, String> buttonCaptions);

    void showForm(FormShowParameter parameter);

    /** The view of a page shown from this one (e.g. a list in a container). */
    IFormView getView(String pageId);

    void returnDataToParent(Object data);

    void close();

    void setStatus(OperationStatus status);

    /** Runs an operation of the form as if the user asked for it. */
    OperationResult invokeOperation(String operateKey);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void updateView(String key);
}
