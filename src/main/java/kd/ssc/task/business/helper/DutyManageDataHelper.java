package kd.ssc.task.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Reads the duty configuration of shared service centres (ssc_dutymanage).
 */
public class DutyManageDataHelper {

    /**
     * The type of the centre (a value of SSCTypeEnum): the business type of its duty configuration, or null
     * when the centre has none.
     */
    public static String getSSCType(long sscId) {
        DynamicObject dutyConfig = QueryServiceHelper.queryOne("ssc_dutymanage", "sscbusinesstype",
                new QFilter[]{new QFilter("sscorg", "=", sscId)});
        return dutyConfig == null ? null : dutyConfig.getString("sscbusinesstype");
    }
}
