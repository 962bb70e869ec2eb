package kd.ssc.task.formplugin.quality;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskStateEnum;

/**
 * The pause of quality-check tasks.
 */
public class QualityApprovalPendingHelper {

    /** Per pause state, the stage the task was paused in. */
    private static final Map<String, String> STAGE_OF_PAUSE = Map.of(
            TaskStateEnum.PAUSE_CHECKING.getValue(), TaskStateEnum.CHECKING.getValue(),
            TaskStateEnum.PAUSE_RECTIFYING.getValue(), TaskStateEnum.RECTIFYING.getValue(),
            TaskStateEnum.PAUSE_REVIEW.getValue(), TaskStateEnum.REVIEW.getValue());

    /**
     * Resumes the paused tasks in the stage they were paused in. Result: "totalSuccessCount" (Integer) the
     * tasks resumed, "errorMsg" why the others were not (empty when none failed).
     */
    public static Map<String, Object> qualityCancelPending(List<Long> taskIds) {
        int totalSuccessCount = 0;
        StringBuilder errorMsg = new StringBuilder();
        for (Long taskId : taskIds) {
            // Each task is loaded and saved on its own, so tasks already resumed stay resumed if a
            // later save throws.
            DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
            // A missing task and a task whose state is not a pause state both give a null stage.
            // They end up in errorMsg.
            String stage = task == null ? null : STAGE_OF_PAUSE.get(task.getString("state"));
            if (stage == null) {
                errorMsg.append(String.format(ResManager.loadKDString("质检任务%s未暂挂，无法取消暂挂。",
                        "QualityApprovalPendingHelper_0", "ssc-task-formplugin"), taskId));
                continue;
            }
            // The task goes back to the stage mapped from its pause state, for example
            // PAUSE_CHECKING to CHECKING.
            task.set("state", stage);
            SaveServiceHelper.save(new DynamicObject[]{task});
            // An id listed twice succeeds only once. The second pass finds the task no longer
            // paused and reports it.
            totalSuccessCount++;
        }
        Map<String, Object> result = new HashMap<>();
        // An empty list gives 0 and "".
        result.put("totalSuccessCount", totalSuccessCount);
        result.put("errorMsg", errorMsg.toString());
        return result;
    }
}
