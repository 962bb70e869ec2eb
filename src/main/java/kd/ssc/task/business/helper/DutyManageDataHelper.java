package kd.ssc.task.business.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The duty settings of the shared service centres (ssc_dutymanage).
 */
public class DutyManageDataHelper {

    /** The centre's type (an SSCTypeEnum value), or null when the centre has no duty setting. */
    public static String getSSCType(long sscId) {
        // Only one row is read, so the type comes from a single duty setting of the centre.
        DynamicObject duty = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype",
                new QFilter[]{new QFilter("sscorg", "=", sscId)});
        return duty == null ? null : duty.getString("sscbusinesstype");
    }

    /** The types of the centres that have a duty setting, by centre id. */
    public static Map<Long, String> getSSCTypeByBatch(List<Long> sscIds) {
        // Centres without a duty setting are absent from the map rather than mapped to null. A
        // later row for the same centre replaces an earlier one.
        Map<Long, String> types = new HashMap<>();
        for (DynamicObject duty : QueryServiceHelper.query("ssc_dutymanage", "sscorg,sscbusinesstype",
                new QFilter[]{new QFilter("sscorg", "in", sscIds)})) {
            types.put(duty.getLong("sscorg"), duty.getString("sscbusinesstype"));
        }
        return types;
    }

    /**
     * The numbers of the business functions in the duty scope of the centre, or null when the centre has
     * no duty configuration.
     */
    public static List<String> querySSCDutyScope(long sscId) {
        // The duty scope is a collection, read below from the loaded object.
        DynamicObject dutyConfig = BusinessDataServiceHelper.loadSingle("ssc_dutymanage", "dutyscope",
                new QFilter[]{new QFilter("sscorg", "=", sscId)});
        if (dutyConfig == null) {
            return null;
        }
        // A configuration with an empty scope gives an empty list, unlike the null returned when
        // there is no configuration.
        List<String> functionNumbers = new ArrayList<>();
        for (DynamicObject scope : dutyConfig.getDynamicObjectCollection("dutyscope")) {
            functionNumbers.add(scope.getString("fbasedataid.fnumber"));
        }
        return functionNumbers;
    }
}
