// Stand-in for the host's duty page of a centre (ssc_dutymanage, the platform's page, not this module's): a new record takes its centre.
package kd.bos.stub;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * A new duty record is the record of the centre that the page was opened for (custom parameter sscId), so
 * the module's duty tree finds it again by its sscorg.
 */
public class DutyManagePagePlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue("sscorg", getView().getFormShowParameter().getCustomParam("sscId"));
    }
}
