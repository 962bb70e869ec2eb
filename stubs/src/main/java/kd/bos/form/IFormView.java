// Stand-in for the host platform: what a plug-in sees of its form.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void updateView();
}
