/*
 * Builds the failure maps returned to the front end, records exceptions in their own transaction,
 * removes unpass reasons, and turns a rejected task into a task-history record. Every
 * getFailureResult overload funnels into the four-argument one, filling in SSC_400, WARN or null
 * data as defaults. processCurTask removes duplicate rows by taskid and writes the history only
 * for the current task. It then deletes every listed task from task_task. The history is built by
 * loading the live task row, so it must be written before that delete. The history record gets the
 * task's copied fields plus computed timing values, and after it is saved a state-change record is
 * inserted that points to it.
 */
package kd.ssc.task.approveRebuild.helper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.enums.approveRebuild.MsgTypeEnum;
import kd.ssc.exception.ExceptionPlatformUtil;
import kd.ssc.task.common.TaskApprevalUtil;
import kd.ssc.task.common.workcalendar.CalRemainingTime;
import kd.ssc.task.formplugin.util.WithdrawalSelectorUtil;
import kd.ssc.task.workcalendar.pojo.RemainingTimeInfo;

/**
 * @Description :前端返回信息辅助
 */
public class TaskApproveFailureHelper {

    private static final Log log = LogFactory.getLog(TaskApproveFailureHelper.class);

    /**
     * 获取失败的返回结果（警告）
     *
     * @param msg 失败信息
     * @return 处理结果
     */
    public static Map<String, Object> getFailureResult(String msg) {
        // Default error code when the caller supplies only a message.
        return TaskApproveFailureHelper.getFailureResult("SSC_400", msg, MsgTypeEnum.WARN);
    }

    /**
     * 获取失败的返回结果（警告）
     *
     * @param errCode   错误码
     * @param msg       失败信息
     * @return 处理结果
     */
    public static Map<String, Object> getFailureResult(String errCode,String msg) {
        return TaskApproveFailureHelper.getFailureResult(errCode, msg, MsgTypeEnum.WARN);
    }

    /**
     * 获取失败的返回结果
     *
     * @param errCode   错误码
     * @param msg       失败信息
     * @param msgType   失败信息类型
     * @return 处理结果
     */
    public static Map<String, Object> getFailureResult(String errCode, String msg, MsgTypeEnum msgType) {
        return TaskApproveFailureHelper.getFailureResult(errCode, msg, msgType, null);
    }

    /**
     * 获取失败的返回结果
     *
     * @param errCode   错误码
     * @param msg       失败信息
     * @param msgType   失败信息类型
     * @param data      需要返回数据
     * @return 处理结果
     */
    public static Map<String, Object> getFailureResult(String errCode, String msg, MsgTypeEnum msgType, Map<String, Object> data) {
        // success is stored as the string "false", not a Boolean. The data key is always present,
        // even when its value is null.
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("success","false");
        resultMap.put("errCode", errCode);
        resultMap.put("msg", msg);
        // msgType must be non-null, because its value is read here.
        resultMap.put("msgType", msgType.getValue());
        resultMap.put("data",data);
        return resultMap;
    }

    /**
     * 保存错误信息到数据库︰ 开启一个新事务
     * @param e         异常
     * @param keyInfo   关键信息
     */
    public static void saveExceptionInfo2DB(Exception e, String keyInfo) {
        // requiresNew lets the error record commit on its own even when the caller's transaction
        // is rolled back. Failures while saving it are only logged as warnings, so the caller's
        // own exception handling carries on.
        try (TXHandle tx = TX.requiresNew("ssc_taskApproval_saveExcInfo")) {
            try {
                // 记录异常日志
                ExceptionPlatformUtil.saveErrorInfo(TaskApprevalUtil.class.getName(), "doApproveOperation/autoDoApproveOperation", keyInfo, e);
            } catch (Exception ex) {
                log.warn("kd.ssc.task.approveRebuild.helper.TaskApproveFailureHelper.saveExceptionInfo2DB() excute failed! ", ex);
            }
        }
    }

    /**
     * 删除审批失败退回原因
     *
     * @param taskid 任务ID
     */
    public static void deleteUnPassResion(Long taskid) {
        WithdrawalSelectorUtil utils = new WithdrawalSelectorUtil();
        // Both deletions share one new transaction. If either throws, the transaction is marked
        // for rollback so neither deletion persists. The exception is swallowed, so callers see no
        // error.
        try (TXHandle th = TX.requiresNew()) {
            try {
                utils.deleteTaskWithdrawalUnpassById(taskid);
                utils.deleteTaskUnpass(" ", taskid);
            } catch (Exception exception) {
                th.markRollback();
            }
        }
    }

    /**
     * 处理当前任务信息
     *
     * @param taskId           任务ID
     * @param taskList         任务记录
     * @param opinion          审批意见
     * @param withdrawal       退回原因（单选框的值）
     * @param innerMsg         内部审批意见
     * @return Object[]        处理后的任务历史记录
     */
    public static Object[] processCurTask(Long taskId,
            DynamicObjectCollection taskList,
            String opinion,
            String withdrawal,
            String innerMsg) {

        // Collects the distinct task ids. The set is later used as the delete filter.
        HashSet<Long> pkList = new HashSet<>();
        // Stays an empty array when taskId does not appear in taskList.
        Object[] keys = new Object[0];
        for (DynamicObject task : taskList) {
            Long rowTaskId = task.getLong("taskid");
            // Duplicate rows for the same task are skipped, so the history is written at most once
            // per task.
            if (pkList.contains(rowTaskId)){
                continue;
            }
            pkList.add(rowTaskId);
            // Long.equals compares values. taskId must be non-null or this throws
            // NullPointerException.
            if (taskId.equals(rowTaskId)) {
                // 审批不通过， 插入任务历史表
                keys = insertTaskHistoryAndStateChangeHis(rowTaskId,
                        Integer.parseInt(TaskStateEnum.AUDIT_NOTPASSED.getValue()), opinion, withdrawal, innerMsg);
            }
        }
        // Deletes all distinct listed tasks, the current one included, after its history has been
        // saved. With an empty taskList the filter is an "in" over an empty set.
        QFilter qFilter = new QFilter("id", "in", pkList);
        DeleteServiceHelper.delete("task_task", new QFilter[]{qFilter});
        return keys;
    }

    /**
     * 构建任务历史记录并写入状态变更历史
     *
     * @param taskId                任务ID
     * @param state                 状态
     * @param opinion               审批意见
     * @param withdrawal            退回原因（单选框的值）
     * @param innerMsg              内部审批意见
     * @return Object[]             处理后的任务历史记录
     */
    private static Object[] insertTaskHistoryAndStateChangeHis(long taskId, int state, String opinion, String withdrawal, String innerMsg) {
        // The task must still exist in task_task. If loadSingle finds nothing, taskData is null
        // and the first field read below throws.
        QFilter filterTaskId = new QFilter("id", "=", Long.valueOf(taskId));
        String selectFields = "id,billno,resttime,billnumber,orgid,usergroup,costwaittime,billtype,tasktypeid,sscid,creator,"
                + "subject,state,innermsg,apprevalmessage,taskcreatetime,imageuploadtime,receivetime,completetime,personid,"
                + "tasklevelid,imageok,flagmsg,autoprocess,pooltype,expirestate,bizdata_tag,billid,procinstid,coefficient,"
                + "unpassreasondesc,qualitysamplelibrary,qualitystate,orignalperson,reformperson,qualityresult,"
                + "qualitychecktime,sysbillid,multistate,level,extenderp,source,auditor,assignid,oldtaskstate,"
                + "recyclestate,unpassreasonid,info,consignerid,flowbackstgid,waittime,pausewaittime,rescanwaittime,"
                + "allocatecount,islastaudit,hasallocated,createruleid,imagenumber,reverseoprt,oprt,orglongnumber,"
                + "sourcetaskid,autoprocessforcheck,decisionitem,pendingopinion,rescanopinion,firstreceivetime,billlongid";
        DynamicObject taskData = BusinessDataServiceHelper.loadSingle("task_task", selectFields, new QFilter[]{filterTaskId});
        DynamicObject historyTask = BusinessDataServiceHelper.newDynamicObject("task_taskhistory");
        historyTask.set("sourcetaskid", Long.valueOf(taskId));
        historyTask.set("state", Integer.valueOf(state));
        historyTask.set("billnumber", taskData.get("billnumber"));
        historyTask.set("subject", taskData.get("subject"));
        historyTask.set("innermsg", innerMsg);
        // 限制审批意见长度
        historyTask.set("apprevalmessage", opinion.length()>2000?opinion.substring(0, 2000):opinion);
        // 审批不通过 ：3
        historyTask.set("decisionitem", "3");
        historyTask.set("unpassreasondesc", withdrawal);
        historyTask.set("receivetime", taskData.get("receivetime"));
        historyTask.set("firstreceivetime", taskData.get("firstreceivetime"));
        historyTask.set("completetime", new Date());
        historyTask.set("personid", taskData.get("personid"));
        historyTask.set("tasklevelid", taskData.get("tasklevelid"));
        historyTask.set("usergroup", taskData.get("usergroup"));
        historyTask.set("imageok", taskData.get("imageok"));
        historyTask.set("flagmsg", taskData.get("flagmsg"));
        historyTask.set("autoprocess", taskData.get("autoprocess"));
        // pooltype:审批不通过
        historyTask.set("pooltype", Integer.valueOf(TaskPoolTypeEnum.COMPLETE.getValue()));
        historyTask.set("creator", taskData.get("creator"));
        historyTask.set("sscid", taskData.get("sscid"));
        historyTask.set("tasktypeid", taskData.get("tasktypeid"));
        historyTask.set("billtype", taskData.get("billtype"));
        historyTask.set("orgid", taskData.get("orgid"));
        historyTask.set("taskcreatetime", taskData.get("taskcreatetime"));
        historyTask.set("imageuploadtime", taskData.get("imageuploadtime"));
        historyTask.set("bizdata_tag", taskData.get("bizdata_tag"));
        historyTask.set("billid", taskData.get("billid"));
        historyTask.set("billlongid", taskData.get("billlongid"));
        historyTask.set("procinstid", taskData.get("procinstid"));
        historyTask.set("coefficient", taskData.get("coefficient"));
        historyTask.set("imagenumber", taskData.get("imagenumber"));
        historyTask.set("iscalculated", "0");
        historyTask.set("assignid", taskData.get("assignid"));
        historyTask.set("orglongnumber", taskData.get("orglongnumber"));
        CalRemainingTime cal = new CalRemainingTime();
        // Timing is computed for this single task. If the returned map has no entry for the id,
        // the five timing fields stay unset.
        Map<Long, RemainingTimeInfo> workTime = cal.calCompletedTimeNoDB(Collections.singletonList(Long.valueOf(taskId)));
        RemainingTimeInfo remainingTimeInfo = workTime.get(Long.valueOf(taskId));
        if (remainingTimeInfo != null) {
            historyTask.set("costwaittime", remainingTimeInfo.getCostWorkTime());
            historyTask.set("resttime", remainingTimeInfo.getReminderTime());
            historyTask.set("waittime", remainingTimeInfo.getWaitTime());
            historyTask.set("expirestate", remainingTimeInfo.getExpireState());
            historyTask.set("firstcostwaittime", remainingTimeInfo.getFirstCostWorkTime());
        }
        DynamicObject[] hisTasks = new DynamicObject[]{historyTask};
        // The state-change row is written only when the save returns at least one object. It links
        // the task id to the id of the saved history, taken from result[0].
        Object[] result = SaveServiceHelper.save(hisTasks);
        if (result.length > 0) {
            DynamicObject stateChange = TaskApprevalUtil.createStateChange4ReturnSsc(taskData, historyTask);
            // 还是写到历史表里
            TaskApprevalUtil.insertDataToHistoryState(taskData.getLong("id"), ((DynamicObject) result[0]).getLong("id"),
                    stateChange, true);
        }
        // The saved history objects are returned to processCurTask, which passes them back as its
        // result.
        return result;
    }

}
