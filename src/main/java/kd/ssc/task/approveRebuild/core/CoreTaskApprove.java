package kd.ssc.task.approveRebuild.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.approveRebuild.helper.ArtiCheckPointRecordHelper;
import kd.ssc.task.approveRebuild.helper.BillOperationHelper;
import kd.ssc.task.approveRebuild.helper.TaskApproveFailureHelper;
import kd.ssc.task.approveRebuild.helper.TaskApproveSuccessHelper;
import kd.ssc.task.common.workcalendar.CalRemainingTime;
import kd.ssc.task.workcalendar.pojo.RemainingTimeInfo;

/**
 * 任务审批：the work itself on task_task and task_taskhistory, without checks. Request keys: taskId,
 * billId, operation, opinion, innerMsg, withdrawal, recordList; results as TaskApproveSuccessHelper
 * and TaskApproveFailureHelper build them.
 */
@SuppressWarnings("unchecked")
public class CoreTaskApprove {

    /** The fields a finished task keeps in task_taskhistory. */
    private static final String[] HISTORY_FIELDS = {"billnumber", "subject", "innermsg", "apprevalmessage",
            "receivetime", "firstreceivetime", "personid", "tasklevelid", "usergroup", "imageok", "flagmsg",
            "autoprocess", "creator", "sscid", "tasktypeid", "billtype", "orgid", "taskcreatetime", "imageuploadtime",
            "bizdata_tag", "billid", "billlongid", "procinstid", "coefficient", "unpassreasondesc", "imagenumber",
            "assignid", "orglongnumber"};

    /**
     * The live task (id, state, pooltype, personid.id), or null when it is no longer in task_task.
     */
    public DynamicObject getTaskDo(Long taskId) {
        // queryOne gives null when no row matches, so callers must handle a task already moved or
        // deleted.
        return QueryServiceHelper.queryOne("task_task", "id,state,pooltype,personid.id",
                new QFilter[]{new QFilter("id", "=", taskId)});
    }

    /**
     * 提交：runs the approval the request's operation names, "1" pass or "2" no-pass.
     */
    public Map<String, Object> taskApproveSubmit(Map<String, Object> paramMap) {
        // Only "1" and "2" are accepted. Anything else, null included, falls through to a failure
        // that names the operation ("null" for a missing one).
        String operation = (String) paramMap.get("operation");
        if ("1".equals(operation)) {
            return taskApproveSubmitByPass(paramMap);
        }
        if ("2".equals(operation)) {
            return taskApproveSubmitByNoPass(paramMap);
        }
        return TaskApproveFailureHelper.getFailureResult(String.format(
                ResManager.loadKDString("不支持的审批操作：%s。", "CoreTaskApprove_1", "ssc-task-formplugin"), operation));
    }

    /**
     * 审批通过：the source bill's operation, then the task goes to the history as passed, with its
     * rejection reasons dropped and its problem list following it. data: hisTaskId.
     */
    public Map<String, Object> taskApproveSubmitByPass(Map<String, Object> paramMap) {
        Long taskId = (Long) paramMap.get("taskId");
        try {
            // The source bill's operation runs first. A non-null map is its failure result,
            // returned as it is before the task is touched.
            Map<String, Object> billOpFailure = BillOperationHelper.doBillOperationResult(paramMap);
            if (billOpFailure != null) {
                return billOpFailure;
            }
            // The rejection reasons are dropped before the move, so the history task carries none.
            TaskApproveFailureHelper.deleteUnPassResion(taskId);
            // toHistory deletes the live task. The problem-list records still sit under the old
            // taskId until syncToHistory moves them to the history task.
            DynamicObject hisTask = toHistory(taskId, TaskStateEnum.AUDIT_PASSED, paramMap);
            syncToHistory(taskId, hisTask);
            return hisTaskResult(hisTask);
        } catch (Exception e) {
            // Any exception is logged with the task id and turned into a failure result. Steps
            // that already ran, such as the bill operation, are not undone here.
            TaskApproveFailureHelper.saveExceptionInfo2DB(e, "taskId=" + taskId);
            return TaskApproveFailureHelper.getFailureResult(e.getMessage());
        }
    }

    /**
     * 审批不通过：the source bill's operation, then the task goes to the history as not passed with
     * the opinion and the rejection reason; the other live tasks of its bill are deleted.
     * data: hisTaskId.
     */
    public Map<String, Object> taskApproveSubmitByNoPass(Map<String, Object> paramMap) {
        Long taskId = (Long) paramMap.get("taskId");
        try {
            Map<String, Object> billOpFailure = BillOperationHelper.doBillOperationResult(paramMap);
            if (billOpFailure != null) {
                return billOpFailure;
            }
            QFilter billTasks = new QFilter("id", "=", taskId);
            // A task no longer in task_task makes queryOne return null, so this throws and the
            // catch returns a failure result.
            long billId = QueryServiceHelper.queryOne("task_task", "billlongid", new QFilter[]{billTasks}).getLong("billlongid");
            // A billlongid of 0 means no bill. The filter then keeps only the task itself;
            // otherwise it is id = taskId OR billlongid = billId.
            if (billId != 0L) {
                billTasks.or(new QFilter("billlongid", "=", billId));
            }
            // The alias makes each row carry the id under "taskid".
            DynamicObjectCollection taskList = QueryServiceHelper.query("task_task", "id taskid", new QFilter[]{billTasks});
            Object[] keys = TaskApproveFailureHelper.processCurTask(taskId, taskList, (String) paramMap.get("opinion"),
                    (String) paramMap.get("withdrawal"), (String) paramMap.get("innerMsg"));
            // With no keys there is no history task to report or to move records to, so it
            // succeeds without data.
            if (keys.length == 0) {
                return TaskApproveSuccessHelper.getSuccessResult(null);
            }
            // keys[0] is taken as the history task of taskId; its problem-list records follow it.
            syncToHistory(taskId, (DynamicObject) keys[0]);
            return hisTaskResult((DynamicObject) keys[0]);
        } catch (Exception e) {
            TaskApproveFailureHelper.saveExceptionInfo2DB(e, "taskId=" + taskId);
            return TaskApproveFailureHelper.getFailureResult(e.getMessage());
        }
    }

    /**
     * 暂挂：the task is paused with the opinion; its state is kept to come back to.
     */
    public Map<String, Object> taskApproveByPend(Map<String, Object> paramMap) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(paramMap.get("taskId"), "task_task");
        // The current state is kept before it is overwritten. Example: state "1" gives
        // oldtaskstate "1" and state "2".
        task.set("oldtaskstate", task.getString("state"));
        task.set("state", TaskStateEnum.PAUSE.getValue());
        task.set("pendingopinion", paramMap.get("opinion"));
        SaveServiceHelper.save(new DynamicObject[]{task});
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * 取消暂挂：the task gets back the state it had when paused (to be audited when none was kept).
     */
    public Map<String, Object> taskApproveByCancelPend(Map<String, Object> paramMap) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(paramMap.get("taskId"), "task_task");
        String oldState = task.getString("oldtaskstate");
        // A null or empty oldtaskstate falls back to "1" (to be audited).
        task.set("state", oldState == null || oldState.isEmpty() ? TaskStateEnum.TO_BE_AUDIT.getValue() : oldState);
        SaveServiceHelper.save(new DynamicObject[]{task});
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * 退扫：the task waits for a new scan, with the opinion.
     */
    public Map<String, Object> taskApproveByRescan(Map<String, Object> paramMap) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(paramMap.get("taskId"), "task_task");
        task.set("state", TaskStateEnum.RESCAN.getValue());
        task.set("rescanopinion", paramMap.get("opinion"));
        SaveServiceHelper.save(new DynamicObject[]{task});
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * 暂存：keeps the opinion and the inner message on the task until it is approved.
     */
    public Map<String, Object> taskApproveBySave(Map<String, Object> paramMap) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(paramMap.get("taskId"), "task_task");
        // The opinion goes into apprevalmessage, which toHistory later copies unless the request
        // sends a new opinion.
        task.set("apprevalmessage", paramMap.get("opinion"));
        task.set("innermsg", paramMap.get("innerMsg"));
        SaveServiceHelper.save(new DynamicObject[]{task});
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * 保存人工检查点：replaces the task's problem list by recordList, under the history task once
     * the task is in the history.
     */
    public Map<String, Object> saveArtiCheckPointInfo(Map<String, Object> paramMap) {
        Long taskId = (Long) paramMap.get("taskId");
        DynamicObject hisTask = QueryServiceHelper.queryOne("task_taskhistory", "id",
                new QFilter[]{new QFilter("sourcetaskid", "=", taskId)});
        // Records belong under the history task once it exists, otherwise under the live task;
        // both ids are passed on.
        Long hisTaskId = hisTask == null ? null : hisTask.getLong("id");
        QFilter deleteFilter = new QFilter("taskid", "=", hisTaskId == null ? taskId : hisTaskId);
        new ArtiCheckPointRecordHelper().saveRecordByUpdate(taskId, hisTaskId, deleteFilter,
                (List<Map<String, Object>>) paramMap.get("recordList"));
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * 完成：the task goes to the history as processed. data: hisTaskId.
     */
    public Map<String, Object> taskApproveByComplete(Map<String, Object> paramMap) {
        // Unlike the pass path, no bill operation runs and the problem-list records are not moved.
        return hisTaskResult(toHistory((Long) paramMap.get("taskId"), TaskStateEnum.PROCESSED, paramMap));
    }

    /**
     * 终止：the task goes to the history as terminated. data: hisTaskId.
     */
    public Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMap) {
        return hisTaskResult(toHistory((Long) paramMap.get("taskId"), TaskStateEnum.TERMINATED, paramMap));
    }

    /**
     * 查询：the live tasks of the bill billId. data: taskList [{taskId}].
     */
    public Map<String, Object> taskQueryByBillId(Map<String, Object> paramMap) {
        List<Map<String, Object>> taskList = new ArrayList<>();
        for (DynamicObject task : QueryServiceHelper.query("task_task", "id",
                new QFilter[]{new QFilter("billlongid", "=", paramMap.get("billId"))})) {
            // Each entry is an immutable one-key map; the list itself is a new ArrayList.
            taskList.add(Collections.singletonMap("taskId", task.getLong("id")));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("taskList", taskList);
        return TaskApproveSuccessHelper.getSuccessResult(data);
    }

    /**
     * 删除：the task leaves task_task.
     */
    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> paramMap) {
        // Only the task row goes; its problem-list records in task_articheckpointrecord are left
        // as they are.
        DeleteServiceHelper.delete("task_task", new QFilter[]{new QFilter("id", "=", paramMap.get("taskId"))});
        return TaskApproveSuccessHelper.getSuccessResult(null);
    }

    /**
     * Moves the task to task_taskhistory in the given state, completed now; an opinion or inner
     * message of the request replaces the saved one.
     */
    private DynamicObject toHistory(Long taskId, TaskStateEnum state, Map<String, Object> paramMap) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        DynamicObject hisTask = BusinessDataServiceHelper.newDynamicObject("task_taskhistory");
        // Only HISTORY_FIELDS are copied. Fields such as oldtaskstate, pendingopinion and
        // rescanopinion do not reach the history.
        for (String field : HISTORY_FIELDS) {
            hisTask.set(field, task.get(field));
        }
        // containsKey, not a null check: a request with "opinion" mapped to null clears the saved
        // opinion.
        if (paramMap.containsKey("opinion")) {
            hisTask.set("apprevalmessage", paramMap.get("opinion"));
        }
        if (paramMap.containsKey("innerMsg")) {
            hisTask.set("innermsg", paramMap.get("innerMsg"));
        }
        hisTask.set("sourcetaskid", taskId);
        // The history row holds state and pooltype as integers, so the enum codes must stay
        // numeric.
        hisTask.set("state", Integer.valueOf(state.getValue()));
        hisTask.set("pooltype", Integer.valueOf(TaskPoolTypeEnum.COMPLETE.getValue()));
        hisTask.set("completetime", new Date());
        hisTask.set("iscalculated", "0");
        // The times are computed while the task is still in task_task, before the delete below.
        // With no entry for the task, the time fields stay unset.
        RemainingTimeInfo time = new CalRemainingTime().calCompletedTimeNoDB(Collections.singletonList(taskId)).get(taskId);
        if (time != null) {
            hisTask.set("costwaittime", time.getCostWorkTime());
            hisTask.set("resttime", time.getReminderTime());
            hisTask.set("waittime", time.getWaitTime());
            hisTask.set("expirestate", time.getExpireState());
            hisTask.set("firstcostwaittime", time.getFirstCostWorkTime());
        }
        // Saving comes before deleting, so if the save throws, the live task remains and nothing
        // is lost.
        SaveServiceHelper.save(new DynamicObject[]{hisTask});
        DeleteServiceHelper.delete("task_task", new QFilter[]{new QFilter("id", "=", taskId)});
        return hisTask;
    }

    private static void syncToHistory(Long taskId, DynamicObject hisTask) {
        // Each map holds one centre with one id, so position 0 pairs the task with its history
        // task.
        Map<Long, List<Long>> taskIdMap = new HashMap<>(1);
        Map<Long, List<Long>> hisTaskIdMap = new HashMap<>(1);
        TaskApproveSuccessHelper.updateTaskIdMap(taskIdMap, hisTask.getLong("sscid"), taskId);
        TaskApproveSuccessHelper.updateTaskIdMap(hisTaskIdMap, hisTask.getLong("sscid"), hisTask.getLong("id"));
        TaskApproveSuccessHelper.taskSyncDataByToHistory(taskIdMap, hisTaskIdMap);
    }

    private static Map<String, Object> hisTaskResult(DynamicObject hisTask) {
        Map<String, Object> data = new HashMap<>(1);
        data.put("hisTaskId", hisTask.getLong("id"));
        return TaskApproveSuccessHelper.getSuccessResult(data);
    }
}
