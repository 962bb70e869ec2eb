package kd.ssc.task.approveRebuild.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * @Description :成功返回信息与任务数据同步
 */
public class TaskApproveSuccessHelper {

    /**
     * {"success":"true","data":data}
     */
    public static Map<String, Object> getSuccessResult(Map<String, Object> data) {
        // The map always holds two keys; the capacity of 4 keeps them below the resize threshold.
        Map<String, Object> resultMap = new HashMap<>(4);
        // success is the string "true", not a Boolean; readers compare the text.
        resultMap.put("success", "true");
        // The "data" key is present even when data is null.
        resultMap.put("data", data);
        return resultMap;
    }

    /**
     * Adds an id to the list of its centre.
     */
    public static void updateTaskIdMap(Map<Long, List<Long>> idMap, Long sscId, Long id) {
        // Ids are kept in the order added. The task map and the history map must be filled in the
        // same order for the pairing in taskSyncDataByToHistory.
        idMap.computeIfAbsent(sscId, key -> new ArrayList<>()).add(id);
    }

    /**
     * The problem-list records of tasks that went to the history follow them: the records of the
     * task at position i of a centre's list go to the history task at position i.
     */
    public static void taskSyncDataByToHistory(Map<Long, List<Long>> taskIdMap, Map<Long, List<Long>> hisTaskIdMap) {
        ArtiCheckPointRecordHelper recordHelper = new ArtiCheckPointRecordHelper();
        taskIdMap.forEach((sscId, taskIds) -> {
            // Pairing is by position. hisTaskIdMap needs the same centres and at least as many ids
            // per centre; otherwise get gives null or the index is out of range. Example: tasks
            // [101, 102] and history [901, 902] send the records of 102 to 902.
            for (int i = 0; i < taskIds.size(); i++) {
                // One load per task, each reading only the id and taskid of its records.
                DynamicObject[] records = BusinessDataServiceHelper.load("task_articheckpointrecord", "id,taskid",
                        new QFilter[]{new QFilter("taskid", "=", taskIds.get(i))});
                recordHelper.saveRecord(hisTaskIdMap.get(sscId).get(i), records);
            }
        });
    }

    /**
     * The problem-list records of deleted tasks go with them.
     */
    public static void taskSyncDataByDelete(Map<Long, List<Long>> taskIdMap) {
        // One delete per centre, covering all of that centre's task ids at once.
        taskIdMap.values().forEach(taskIds -> DeleteServiceHelper.delete("task_articheckpointrecord",
                new QFilter[]{new QFilter("taskid", "in", taskIds)}));
    }
}
