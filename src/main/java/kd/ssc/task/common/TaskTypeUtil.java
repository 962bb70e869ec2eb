package kd.ssc.task.common;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Questions about task types.
 */
public class TaskTypeUtil {

    /** Whether one of the task types has that property. */
    public static boolean containTaskProperty(List<Long> taskTypeIds, TaskPropertyEnum property) {
        // True when at least one of the ids has the property. Ids that are not found simply do not
        // match.
        QFilter filter = new QFilter("id", "in", taskTypeIds).and(new QFilter("qualityjudge", "=", property.getValue()));
        return QueryServiceHelper.exists("task_tasktype", new QFilter[]{filter});
    }
}
