/*
 * Runs task completion, termination, deletion and query-by-bill over a list of items, with one
 * core call per item, and folds the per-item results into one response. Each public method builds
 * a CoreTaskApproveCheckWrapper around a CoreTaskApproveSyncWrapper and feeds it each map from
 * paramMap.list. It turns any thrown exception into an SSC_1002 failure for that item, so later
 * items still run. If any item fails, the response is an SSC_2001 warning whose msg is a JSON
 * array of the item errors, while data still carries the ids that succeeded. Complete, terminate
 * and delete then hand the successful ids, grouped by sscId, to a sync helper; the query does not.
 */
package kd.ssc.task.approveRebuild;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.approveRebuild.CallSourceEnum;
import kd.ssc.enums.approveRebuild.MsgTypeEnum;
import kd.ssc.eventSend.core.SscEventDistributor;
import kd.ssc.eventSend.entity.PersonChangeTypeEnum;
import kd.ssc.task.approveRebuild.core.CoreTaskApprove;
import kd.ssc.task.approveRebuild.core.CoreTaskApproveCheckWrapper;
import kd.ssc.task.approveRebuild.core.CoreTaskApproveSyncWrapper;
import kd.ssc.task.approveRebuild.helper.TaskApproveFailureHelper;
import kd.ssc.task.approveRebuild.helper.TaskApproveSuccessHelper;

/**
 * @Description 任务审批批量相关接口实现
 */
public class TaskApproveBatchService {

    private static final Log log = LogFactory.getLog(TaskApproveBatchService.class);

    /**
     * 任务完成
     *
     * @param paramMap
     * @return {"success":"true","data":{"hisTaskIdList":[123456]}}
     */
    public Map<String, Object> doTaskApproveByComplete(Map<String, Object> paramMap) {
        // A new wrapper pair is built for each batch call and then used for every item in that
        // batch.
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        List<Map<String, Object>> list = (List<Map<String, Object>>) paramMap.get("list");
        // A missing or empty list stops here with SSC_1001, before any item runs and before any
        // sync.
        if (CollectionUtils.isEmpty(list)) {
            return TaskApproveFailureHelper.getFailureResult("SSC_1001",
                    ResManager.loadKDString("请求参数list为空", "TaskApproveBatchService_1", "ssc-task-mservice"));
        }
        // Starts true and becomes false at the first item that reports "false". An item whose
        // success is neither "true" nor "false", for example null, changes nothing and is left out
        // of both the id list and the error list.
        boolean success = true;
        List<Long> hisTaskIdList = new ArrayList<>();
        List<Map<String, Object>> msgMapList = new ArrayList<>();
        // These two maps are filled in step, both keyed by sscId: taskIdMap holds the completed
        // task ids and hisTaskIdMap holds their history ids. The history sync reads both after the
        // loop.
        Map<Long, List<Long>> taskIdMap = new HashMap<Long, List<Long>>(8);
        Map<Long, List<Long>> hisTaskIdMap = new HashMap<Long, List<Long>>(8);
        for (Map<String, Object> itemParamMap : list) {
            Long taskId = (Long) itemParamMap.get("taskId");
            // 未指定调用来源时，默认为共享独立调用
            if (!paramMap.containsKey("callSource")) {
                // Only the top-level paramMap is checked for callSource. When it is absent there,
                // putIfAbsent still keeps a callSource the item set itself; when the top level has
                // one, the item is left untouched. This writes into the caller's item map.
                itemParamMap.putIfAbsent("callSource", CallSourceEnum.SSC_INDEPENDENT.getValue());
            }
            Map<String, Object> itemResultMap;
            try {
                itemResultMap = coreTaskApprove.taskApproveByComplete(itemParamMap);
            } catch (Exception e) {
                String errorInfo = String.format(ResManager.loadKDString("任务完成失败,taskId=%s",
                        "TaskApproveBatchService_2", "ssc-task-mservice"), taskId);
                log.error(errorInfo, e);
                itemResultMap = TaskApproveFailureHelper.getFailureResult("SSC_1002",
                        ResManager.loadKDString("任务完成失败", "TaskApproveBatchService_3", "ssc-task-mservice"));
            }
            String itemSuccess = (String) itemResultMap.get("success");
            if ("true".equals(itemSuccess)) {
                Map<String, Object> data = (Map<String, Object>) itemResultMap.get("data");
                // A success with null or empty data still counts as a success, but it adds no id
                // to the result or to the sync maps.
                if (!CollectionUtils.isEmpty(data)) {
                    Long hisTaskId = (Long) data.get("hisTaskId");
                    hisTaskIdList.add(hisTaskId);
                    Long sscId = (Long) itemParamMap.get("sscId");
                    //将需要同步到历史表的任务，记下历史表id，用于同步数据
                    TaskApproveSuccessHelper.updateTaskIdMap(taskIdMap, sscId, taskId);
                    TaskApproveSuccessHelper.updateTaskIdMap(hisTaskIdMap, sscId, hisTaskId);
                }
            } else if ("false".equals(itemSuccess)) {
                success = false;
                // One entry per failed item; the taskId lets the caller match each error back to
                // its request.
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("taskId", taskId);
                msgMap.put("errCode", itemResultMap.get("errCode"));
                msgMap.put("msg", itemResultMap.get("msg"));
                msgMap.put("msgType", itemResultMap.get("msgType"));
                msgMapList.add(msgMap);
            }
        }
        Map<String, Object> resultMap;
        // Continuing the three-item example: success is false, so the result is SSC_2001 with a
        // one-entry JSON array whose errCode is SSC_1002. Its data.hisTaskIdList still holds the
        // two ids that completed.
        if (success) {
            Map<String, Object> data = new HashMap<>();
            data.put("hisTaskIdList", hisTaskIdList);
            resultMap = TaskApproveSuccessHelper.getSuccessResult(data);
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("hisTaskIdList", hisTaskIdList);
            //拼接错误信息详情
            String msgJson = JSONObject.toJSONString(msgMapList);
            resultMap = TaskApproveFailureHelper.getFailureResult("SSC_2001",
                    msgJson, MsgTypeEnum.WARN, data);
        }
        // Runs after the response is built, whatever the outcome, and only with the items that
        // succeeded with data. When none did, both maps are empty.
        TaskApproveSuccessHelper.taskSyncDataByToHistory(taskIdMap, hisTaskIdMap);
        return resultMap;
    }

    /**
     * 任务终止
     *
     * @param paramMap
     * @return {"success":"true","data":{"hisTaskIdList":[123456]}}
     */
    public Map<String, Object> doTaskApproveByTerminate(Map<String, Object> paramMap) {
        // Same flow as doTaskApproveByComplete, with the terminate call and its own log and error
        // texts. The result and the history sync are built the same way.
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        List<Map<String, Object>> list = (List<Map<String, Object>>) paramMap.get("list");
        if (CollectionUtils.isEmpty(list)) {
            return TaskApproveFailureHelper.getFailureResult("SSC_1001",
                    ResManager.loadKDString("请求参数list为空", "TaskApproveBatchService_1", "ssc-task-mservice"));
        }
        boolean success = true;
        List<Long> hisTaskIdList = new ArrayList<>();
        List<Map<String, Object>> msgMapList = new ArrayList<>();
        Map<Long, List<Long>> taskIdMap = new HashMap<Long, List<Long>>(8);
        Map<Long, List<Long>> hisTaskIdMap = new HashMap<Long, List<Long>>(8);
        for (Map<String, Object> itemParamMap : list) {
            Long taskId = (Long) itemParamMap.get("taskId");
            // 未指定调用来源时，默认为共享独立调用
            if (!paramMap.containsKey("callSource")) {
                itemParamMap.putIfAbsent("callSource", CallSourceEnum.SSC_INDEPENDENT.getValue());
            }
            Map<String, Object> itemResultMap;
            try {
                // Any exception becomes an SSC_1002 failure for this item alone, as in completion,
                // and the loop continues.
                itemResultMap = coreTaskApprove.taskApproveByTerminate(itemParamMap);
            } catch (Exception e) {
                String errorInfo = String.format(ResManager.loadKDString("任务终止失败,taskId=%s",
                        "TaskApproveBatchService_8", "ssc-task-mservice"), taskId);
                log.error(errorInfo, e);
                itemResultMap = TaskApproveFailureHelper.getFailureResult("SSC_1002",
                        ResManager.loadKDString("任务终止失败", "TaskApproveBatchService_9", "ssc-task-mservice"));
            }
            String itemSuccess = (String) itemResultMap.get("success");
            if ("true".equals(itemSuccess)) {
                Map<String, Object> data = (Map<String, Object>) itemResultMap.get("data");
                if (!CollectionUtils.isEmpty(data)) {
                    Long hisTaskId = (Long) data.get("hisTaskId");
                    hisTaskIdList.add(hisTaskId);
                    Long sscId = (Long) itemParamMap.get("sscId");
                    //将需要同步到历史表的任务，记下历史表id，用于同步数据
                    TaskApproveSuccessHelper.updateTaskIdMap(taskIdMap, sscId, taskId);
                    TaskApproveSuccessHelper.updateTaskIdMap(hisTaskIdMap, sscId, hisTaskId);
                }
            } else if ("false".equals(itemSuccess)) {
                success = false;
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("taskId", taskId);
                msgMap.put("errCode", itemResultMap.get("errCode"));
                msgMap.put("msg", itemResultMap.get("msg"));
                msgMap.put("msgType", itemResultMap.get("msgType"));
                msgMapList.add(msgMap);
            }
        }
        Map<String, Object> resultMap;
        if (success) {
            Map<String, Object> data = new HashMap<>();
            data.put("hisTaskIdList", hisTaskIdList);
            resultMap = TaskApproveSuccessHelper.getSuccessResult(data);
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("hisTaskIdList", hisTaskIdList);
            //拼接错误信息详情
            String msgJson = JSONObject.toJSONString(msgMapList);
            resultMap = TaskApproveFailureHelper.getFailureResult("SSC_2001",
                    msgJson, MsgTypeEnum.WARN, data);
        }
        // The history sync of terminated tasks runs after the result is built, as in completion,
        // and only for items that reported success with data.
        TaskApproveSuccessHelper.taskSyncDataByToHistory(taskIdMap, hisTaskIdMap);
        return resultMap;
    }

    /**
     * 根据单据id查询发起的任务
     *
     * @return {"success":"true","data":{"billTaskMapList":[{"billId":123456,"taskList":[{"taskId":123456}]}]}}
     */
    public Map<String, Object> doTaskQueryByBillId(Map<String, Object> paramMap) {
        // Same per-item loop, but keyed by billId, with no callSource default and no sync
        // afterwards.
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        List<Map<String, Object>> list = (List<Map<String, Object>>) paramMap.get("list");
        if (CollectionUtils.isEmpty(list)) {
            return TaskApproveFailureHelper.getFailureResult("SSC_1001",
                    ResManager.loadKDString("请求参数list为空", "TaskApproveBatchService_1", "ssc-task-mservice"));
        }
        boolean success = true;
        List<Map<String, Object>> billTaskMapList = new ArrayList<>();
        List<Map<String, Object>> msgMapList = new ArrayList<>();
        for (Map<String, Object> itemParamMap : list) {
            Long billId = (Long) itemParamMap.get("billId");
            Map<String, Object> itemResultMap;
            try {
                itemResultMap = coreTaskApprove.taskQueryByBillId(itemParamMap);
            } catch (Exception e) {
                String errorInfo = String.format(ResManager.loadKDString("任务查询失败,billId=%s",
                        "TaskApproveBatchService_4", "ssc-task-mservice"), billId);
                log.error(errorInfo, e);
                itemResultMap = TaskApproveFailureHelper.getFailureResult("SSC_1002",
                        ResManager.loadKDString("任务查询失败", "TaskApproveBatchService_5", "ssc-task-mservice"));
            }
            String itemSuccess = (String) itemResultMap.get("success");
            if ("true".equals(itemSuccess)) {
                Map<String, Object> data = (Map<String, Object>) itemResultMap.get("data");
                // Each successful bill adds one entry pairing its billId with the taskList from
                // the core result. A success with empty data adds none, so billTaskMapList can be
                // shorter than the request list.
                if (!CollectionUtils.isEmpty(data)) {
                    List<Map<String, Object>> taskList = (List<Map<String, Object>>) data.get("taskList");
                    Map<String, Object> billTaskMap = new HashMap<>();
                    billTaskMap.put("billId", billId);
                    billTaskMap.put("taskList", taskList);
                    billTaskMapList.add(billTaskMap);
                }
            } else if ("false".equals(itemSuccess)) {
                success = false;
                Map<String, Object> msgMap = new HashMap<>();
                // Failures here are reported by billId, not taskId.
                msgMap.put("billId", billId);
                msgMap.put("errCode", itemResultMap.get("errCode"));
                msgMap.put("msg", itemResultMap.get("msg"));
                msgMap.put("msgType", itemResultMap.get("msgType"));
                msgMapList.add(msgMap);
            }
        }
        Map<String, Object> resultMap;
        if (success) {
            Map<String, Object> data = new HashMap<>();
            data.put("billTaskMapList", billTaskMapList);
            resultMap = TaskApproveSuccessHelper.getSuccessResult(data);
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("billTaskMapList", billTaskMapList);
            //拼接错误信息详情
            String msgJson = JSONObject.toJSONString(msgMapList);
            // On partial failure, the bills that were found stay in data next to the SSC_2001
            // warning.
            resultMap = TaskApproveFailureHelper.getFailureResult("SSC_2001",
                    msgJson, MsgTypeEnum.WARN, data);
        }
        return resultMap;
    }

    /**
     * 任务删除
     *
     * @return {"success":"true","data":{"taskIdList":[123456]}}
     */
    public Map<String, Object> doTaskDeleteByTaskId(Map<String, Object> paramMap) {
        // Deletion follows the same batch shape, with a task-row read before each delete and a
        // change notice after it.
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        List<Map<String, Object>> list = (List<Map<String, Object>>) paramMap.get("list");
        if (CollectionUtils.isEmpty(list)) {
            return TaskApproveFailureHelper.getFailureResult("SSC_1001",
                    ResManager.loadKDString("请求参数list为空", "TaskApproveBatchService_1", "ssc-task-mservice"));
        }
        boolean success = true;
        List<Long> taskIdList = new ArrayList<>();
        List<Map<String, Object>> msgMapList = new ArrayList<>();
        // Only task ids are grouped by sscId here; the delete sync takes no history ids.
        Map<Long, List<Long>> taskIdMap = new HashMap<Long, List<Long>>(8);
        for (Map<String, Object> itemParamMap : list) {
            Long taskId = (Long) itemParamMap.get("taskId");
            // 未指定调用来源时，默认为共享独立调用
            if (!paramMap.containsKey("callSource")) {
                itemParamMap.putIfAbsent("callSource", CallSourceEnum.SSC_INDEPENDENT.getValue());
            }
            Map<String, Object> itemResultMap;
            try {
                // The row is read before the delete call, so the notice below gets the task's
                // fields as they stood before that call ran.
                QFilter idFilter = new QFilter("id", "=", taskId);
                // 选取字段
                String selectFields = "id, sscid, billlongid, billtype.bindbill.number, personid.id, pooltype, state, source, sourcetype, tasktypeid.qualityjudge";
                // queryOne can yield no row when the id does not exist; the delete then fails.
                DynamicObject taskInfoDo = QueryServiceHelper.queryOne("task_task", selectFields, new QFilter[]{idFilter});
                itemResultMap = coreTaskApprove.taskDeleteByTaskId(itemParamMap);
                // The notice is sent only for a task that the delete call reports deleted.
                if ("true".equals(itemResultMap.get("success"))) {
                    SscEventDistributor.personChangeNotify(taskInfoDo, PersonChangeTypeEnum.DELETE);
                }
            } catch (Exception e) {
                String errorInfo = String.format(ResManager.loadKDString("任务删除失败,taskId=%s",
                        "TaskApproveBatchService_6", "ssc-task-mservice"), taskId);
                log.error(errorInfo, e);
                itemResultMap = TaskApproveFailureHelper.getFailureResult("SSC_1002",
                        ResManager.loadKDString("任务删除失败", "TaskApproveBatchService_7", "ssc-task-mservice"));
            }
            String itemSuccess = (String) itemResultMap.get("success");
            if ("true".equals(itemSuccess)) {
                // Unlike the other batches, a success here needs no data: the requested taskId
                // itself is what gets reported and synced.
                taskIdList.add(taskId);
                Long sscId = (Long) itemParamMap.get("sscId");
                //记下已删除的任务，用于同步数据
                TaskApproveSuccessHelper.updateTaskIdMap(taskIdMap, sscId, taskId);
            } else if ("false".equals(itemSuccess)) {
                success = false;
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("taskId", taskId);
                msgMap.put("errCode", itemResultMap.get("errCode"));
                msgMap.put("msg", itemResultMap.get("msg"));
                msgMap.put("msgType", itemResultMap.get("msgType"));
                msgMapList.add(msgMap);
            }
        }
        Map<String, Object> resultMap;
        if (success) {
            Map<String, Object> data = new HashMap<>();
            data.put("taskIdList", taskIdList);
            resultMap = TaskApproveSuccessHelper.getSuccessResult(data);
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("taskIdList", taskIdList);
            //拼接错误信息详情
            String msgJson = JSONObject.toJSONString(msgMapList);
            resultMap = TaskApproveFailureHelper.getFailureResult("SSC_2001",
                    msgJson, MsgTypeEnum.WARN, data);
        }
        // Runs once after the loop with the tasks deleted in this batch, whatever the overall
        // outcome.
        TaskApproveSuccessHelper.taskSyncDataByDelete(taskIdMap);
        return resultMap;
    }
}
