/*
 * Extends CoreTaskApprove so it can stand wherever one is expected. Each action that accepts a
 * request first checks that the keys it needs are non-null. When they are, it forwards the same
 * map unchanged to the wrapped instance and returns that instance's result. getTaskDo is not
 * overridden, so calling it here runs the inherited query on this object itself and not on the
 * wrapped one.
 */
package kd.ssc.task.approveRebuild.core;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ssc.task.approveRebuild.helper.TaskApproveFailureHelper;

// 校验请求参数切面：a request without the ids an action needs is refused with SSC_1001 before the delegate runs.
public class CoreTaskApproveCheckWrapper extends CoreTaskApprove {

    /**
     * The instance that every call passing its check is forwarded to; set once in the constructor.
     */
    private final CoreTaskApprove coreTaskApprove;

    public CoreTaskApproveCheckWrapper(CoreTaskApprove coreTaskApprove) {
        this.coreTaskApprove = coreTaskApprove;
    }

    /**
     * Only taskId is checked here, so a missing or unsupported operation still reaches the
     * delegate, which in CoreTaskApprove answers with its own failure.
     */
    public Map<String, Object> taskApproveSubmit(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveSubmit(paramMap);
    }

    public Map<String, Object> taskApproveSubmitByPass(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveSubmitByPass(paramMap);
    }

    public Map<String, Object> taskApproveSubmitByNoPass(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveSubmitByNoPass(paramMap);
    }

    public Map<String, Object> taskApproveByPend(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveByPend(paramMap);
    }

    public Map<String, Object> taskApproveByCancelPend(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveByCancelPend(paramMap);
    }

    public Map<String, Object> taskApproveBySave(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveBySave(paramMap);
    }

    /**
     * The keys are checked in the order given, so when both are missing the message names taskId.
     */
    public Map<String, Object> saveArtiCheckPointInfo(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId", "recordList");
        return failure != null ? failure : coreTaskApprove.saveArtiCheckPointInfo(paramMap);
    }

    public Map<String, Object> taskApproveByComplete(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveByComplete(paramMap);
    }

    public Map<String, Object> taskApproveByTerminate(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskApproveByTerminate(paramMap);
    }

    /**
     * The bill query needs billId and not taskId.
     */
    public Map<String, Object> taskQueryByBillId(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "billId");
        return failure != null ? failure : coreTaskApprove.taskQueryByBillId(paramMap);
    }

    public Map<String, Object> taskDeleteByTaskId(Map<String, Object> paramMap) {
        Map<String, Object> failure = check(paramMap, "taskId");
        return failure != null ? failure : coreTaskApprove.taskDeleteByTaskId(paramMap);
    }

    /**
     * Returns the failure for the first key whose value is null and stops there. An absent key and
     * a key mapped to null both give null from Map.get, so both count as missing. An empty string
     * or an empty list passes the check. The method returns null when all keys are present.
     */
    private static Map<String, Object> check(Map<String, Object> paramMap, String... keys) {
        for (String key : keys) {
            if (paramMap.get(key) == null) {
                // The failure carries the code SSC_1001 and the localized template with the
                // missing key's name put in.
                return TaskApproveFailureHelper.getFailureResult("SSC_1001", String.format(
                        ResManager.loadKDString("请求参数%s为空", "CoreTaskApproveCheckWrapper_1", "ssc-task-mservice"), key));
            }
        }
        return null;
    }
}
