package kd.ssc.task.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads the duty configuration (ssc_dutymanage) of the shared service centres.
 */
public class DutyManageDataHelper {

    /**
     * The numbers of the business functions in the duty scope of the centre, or null when the centre has
     * no duty configuration.
     */
    public static List<String> querySSCDutyScope(long sscId) {
        DynamicObject dutyConfig = BusinessDataServiceHelper.loadSingle("ssc_dutymanage", "dutyscope",
                new QFilter[]{new QFilter("sscorg", "=", sscId)});
        if (dutyConfig == null) {
            return null;
        }
        List<String> functionNumbers = new ArrayList<>();
        for (DynamicObject scope : dutyConfig.getDynamicObjectCollection("dutyscope")) {
            functionNumbers.add(scope.getString("fbasedataid.fnumber"));
        }
        return functionNumbers;
    }
}
