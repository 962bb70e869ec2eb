package kd.ssc.task.image;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The image service's part in the task lists.
 */
public class SscImageServiceUtil {

    /**
     * Whether the image states and pools are shown: some bill type of the centre uses images,
     * among the given ones when any are given.
     */
    public static boolean imageDisplayCtrl(Long sscId, List<Long> billTypeIds) {
        // Only bill types of this centre that use images count.
        QFilter filter = new QFilter("ssccenter", "=", sscId).and(new QFilter("isuseimage", "=", true));
        // A null or empty list means any bill type of the centre counts. Otherwise only the listed
        // ids count.
        if (billTypeIds != null && !billTypeIds.isEmpty()) {
            filter.and(new QFilter("id", "in", billTypeIds));
        }
        return QueryServiceHelper.exists("task_taskbill", new QFilter[]{filter});
    }
}
