package kd.ssc.task.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Helpers of the task approval.
 */
public class TaskApprevalUtil {

    /**
     * The operation of the source bill that an approval operation ("1" pass, "2" no-pass ...) runs
     * for a bill type and task type, as task_approveopconfig sets it; null when none is set.
     * Manual and automatic approvals share one setting here.
     */
    public static String getOriginBillOp(Long billTypeId, Long taskTypeId, String operation, boolean isAuto) {
        // A config matches only when bill type, task type and operation all match.
        QFilter filter = new QFilter("billtype", "=", billTypeId).and(new QFilter("tasktype", "=", taskTypeId))
                .and(new QFilter("operation", "=", operation));
        DynamicObject config = QueryServiceHelper.queryOne("task_approveopconfig", "billoperation", new QFilter[]{filter});
        // null when no config row matches.
        return config == null ? null : config.getString("billoperation");
    }

    /**
     * The state change of a task returned by the centre: from the live task's state to the history
     * row's, by the task's handler, at the history row's completion time.
     */
    public static DynamicObject createStateChange4ReturnSsc(DynamicObject taskData, DynamicObject historyTask) {
        DynamicObject stateChange = BusinessDataServiceHelper.newDynamicObject("task_statechange");
        // The old state comes from the live task and the new state from the history row.
        stateChange.set("oldstate", taskData.getString("state"));
        stateChange.set("newstate", historyTask.getString("state"));
        // personid.id reads the id of the task's handler.
        stateChange.set("personid", taskData.getLong("personid.id"));
        // The change is dated at the history row's completion, not at the time of this call.
        stateChange.set("changetime", historyTask.get("completetime"));
        return stateChange;
    }

    /**
     * Stores a state change under the history task (toHistory) or under the live task.
     */
    public static void insertDataToHistoryState(long taskId, long hisTaskId, DynamicObject stateChange, boolean toHistory) {
        // ishistory tells which of the two ids taskid holds, so readers know whether it names the
        // history task or the live one.
        stateChange.set("taskid", toHistory ? hisTaskId : taskId);
        stateChange.set("ishistory", toHistory);
        SaveServiceHelper.save(new DynamicObject[]{stateChange});
    }
}
