package kd.ssc.task.common;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.form.IFormView;
import kd.bos.log.api.OpLogAppInfo;

/**
 * Builds the operation log entries of the module's forms.
 */
public class LogBuildUtil {

    /**
     * An entry for the operation opKey on the form formId, in the app the view was opened from, for the
     * user's current org.
     */
    public static OpLogAppInfo buildLogInfo(IFormView view, String appId, String formId, String opKey,
                                            MultiLangEnumBridge opName, MultiLangEnumBridge opDescription) {
        OpLogAppInfo logInfo = new OpLogAppInfo();
        // The app id comes from the view's show parameter, so the entry names the app the form was
        // opened in.
        logInfo.setBizAppID(view.getFormShowParameter().getAppId());
        logInfo.setBizObjID(formId);
        logInfo.setOpKey(opKey);
        logInfo.setOpName(opName.loadKDString());
        logInfo.setOpDescription(opDescription.loadKDString());
        // The org is the current request's org, not one taken from the form's data.
        logInfo.setOrgID(RequestContext.get().getOrgId());
        return logInfo;
    }
}
