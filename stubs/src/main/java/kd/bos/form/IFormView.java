// Stand-in for the host platform: what a plug-in sees of its form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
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

    void showForm(FormShowParameter parameter);

    void returnDataToParent(Object data);

    void close();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void updateView();

    void addCustomControls(String... keys);

    Control getRootControl();

    <T> T getService(Class<T> type);
}
