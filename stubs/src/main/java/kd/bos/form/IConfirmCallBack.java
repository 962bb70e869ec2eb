// Stand-in for the host platform: a listener of confirm box answers.
package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

public interface IConfirmCallBack {
    void confirmCallBack(MessageBoxClosedEvent evt);
}
