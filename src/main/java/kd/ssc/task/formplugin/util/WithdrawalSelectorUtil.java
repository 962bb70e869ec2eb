package kd.ssc.task.formplugin.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * The rejection reasons kept for a task: those picked in the withdrawal selector
 * (task_withdrawalunpass) and those recorded for the task (task_taskunpass).
 */
public class WithdrawalSelectorUtil {

    public void deleteTaskWithdrawalUnpassById(Long taskId) {
        // Every selector row of the task is deleted. Rows of other tasks are untouched.
        DeleteServiceHelper.delete("task_withdrawalunpass", new QFilter[]{new QFilter("taskid", "=", taskId)});
    }

    /** Deletes the task's recorded reasons. */
    public void deleteTaskUnpass(String reasonIds, Long taskId) {
        // Rows are selected by taskid alone. Rows of other tasks are untouched.
        DeleteServiceHelper.delete("task_taskunpass", new QFilter[]{new QFilter("taskid", "=", taskId)});
    }
}
