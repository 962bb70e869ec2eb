package kd.ssc.task.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * Licence checks of the shared service centre's forms.
 */
public class SscLicenseUtil {

    /**
     * Product version 5.0 sells the centre's functions in licence groups: the form does not open unless the
     * licence service grants the group that holds it.
     */
    public static void checkGroupLicense5_0(PreOpenFormEventArgs e, String formId) {
        // Cancelling in the pre-open event stops the form from opening, and the cancel message is
        // shown instead.
        if (!LicenseServiceHelper.checkGroupLicense(formId)) {
            e.setCancel(true);
            // The text is loaded by its resource key, so translations follow the key and not this
            // literal.
            e.setCancelMessage(ResManager.loadKDString("没有该功能的许可，请联系管理员购买。", "SscLicenseUtil_0", "ssc-task-common"));
        }
    }
}
