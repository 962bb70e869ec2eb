package kd.ssc.task.common.workcalendar;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ssc.task.workcalendar.pojo.RemainingTimeInfo;

/**
 * Works out the time figures of tasks.
 */
public class CalRemainingTime {

    /**
     * The figures of the live tasks as if they were completed now, without writing them: seconds
     * since receipt (cost), since first receipt, since creation (wait), and what is left of the
     * task's resttime (reminder); a task with nothing left is expired ("1").
     */
    public Map<Long, RemainingTimeInfo> calCompletedTimeNoDB(List<Long> taskIds) {
        Map<Long, RemainingTimeInfo> result = new HashMap<>();
        // One "now" for every task, so all figures are taken at the same instant.
        long now = new Date().getTime();
        DynamicObject[] tasks = BusinessDataServiceHelper.load("task_task",
                "id,receivetime,firstreceivetime,taskcreatetime,resttime", new QFilter[]{new QFilter("id", "in", taskIds)});
        for (DynamicObject task : tasks) {
            // Whole seconds, truncated. A receipt 90.5 s ago costs 90.
            long cost = seconds(task.getDate("receivetime"), now);
            // resttime 3600 and cost 4000 give reminder -400, which is expired "1". A reminder of
            // exactly 0 is not expired.
            long reminder = task.getLong("resttime") - cost;
            result.put(task.getLong("id"), new RemainingTimeInfo(cost, reminder,
                    seconds(task.getDate("taskcreatetime"), now), reminder < 0 ? "1" : "0",
                    seconds(task.getDate("firstreceivetime"), now)));
        }
        // Ids with no stored task have no entry in the map.
        return result;
    }

    private static long seconds(Date from, long now) {
        // A missing date counts as 0 seconds. A date after now gives a negative figure.
        return from == null ? 0L : (now - from.getTime()) / 1000;
    }
}
