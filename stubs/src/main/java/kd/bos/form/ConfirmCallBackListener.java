// Stand-in for the host platform: who is told the answer of a confirm box, under which id.
package kd.bos.form;

public class ConfirmCallBackListener {
    private final String callBackId;
    private final IConfirmCallBack plugin;

    public ConfirmCallBackListener(String callBackId, IConfirmCallBack plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public IConfirmCallBack getPlugin() {
        return plugin;
    }
}
