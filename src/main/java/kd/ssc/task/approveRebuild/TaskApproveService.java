/*
 * Exposes single-request task approval operations: submit, pass, no-pass, pend, cancel pend, save
 * and checkpoint save. Each method logs the request and builds a CoreTaskApproveCheckWrapper
 * around a CoreTaskApproveSyncWrapper. Where the operation needs one, it sets an operation code on
 * paramMap. It then calls the matching core method and logs the result, which it returns
 * unchanged. Submit, pass and no-pass log a copy without billData, view, model and subView; the
 * other methods log paramMap whole.
 */
package kd.ssc.task.approveRebuild;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.task.approveRebuild.core.CoreTaskApprove;
import kd.ssc.task.approveRebuild.core.CoreTaskApproveCheckWrapper;
import kd.ssc.task.approveRebuild.core.CoreTaskApproveSyncWrapper;

/**
 * @Description 任务审批相关接口实现
 */
public class TaskApproveService {

    private static final Log log = LogFactory.getLog(TaskApproveService.class);

    /**
     * 单据提交接口
     */
    public Map<String, Object> taskApproveSubmit(Map<String, Object> paramMap) {
        Map<String, Object> logMap = getLogMap(paramMap);
        // WriteMapNullValue keeps null-valued keys in the logged JSON, so a parameter sent as null
        // still shows up instead of vanishing.
        log.info("ITaskService.taskApproveSubmit(),paramMap="+JSONObject.toJSONString(logMap, SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // Submit sets no operation code, so whatever the caller put under operation is passed on
        // as it is.
        Map<String, Object> resultMap = coreTaskApprove.taskApproveSubmit(paramMap);
        log.info("ITaskService.taskApproveSubmit(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 审批通过接口
     */
    public Map<String, Object> taskApproveSubmitByPass(Map<String, Object> paramMap) {
        Map<String, Object> logMap = getLogMap(paramMap);
        log.info("ITaskService.taskApproveSubmitByPass(),paramMap="+JSONObject.toJSONString(logMap, SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // The code is written after logging, so the logged parameters never show it. It overwrites
        // any operation the caller sent, and the caller's own map is changed.
        paramMap.put("operation", "1");
        Map<String, Object> resultMap = coreTaskApprove.taskApproveSubmitByPass(paramMap);
        log.info("ITaskService.taskApproveSubmitByPass(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 审批不通过接口
     */
    public Map<String, Object> taskApproveSubmitByNoPass(Map<String, Object> paramMap) {
        Map<String, Object> logMap = getLogMap(paramMap);
        log.info("ITaskService.taskApproveSubmitByNoPass(),paramMap="+JSONObject.toJSONString(logMap, SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // No-pass uses operation 2, set the same way as in pass.
        paramMap.put("operation", "2");
        Map<String, Object> resultMap = coreTaskApprove.taskApproveSubmitByNoPass(paramMap);
        log.info("ITaskService.taskApproveSubmitByNoPass(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 复制参数用于日志输出，去掉单据数据和界面对象
     */
    private Map<String, Object> getLogMap(Map<String, Object> paramMap) {
        // This is a shallow copy: removing keys here leaves paramMap intact, so the core call
        // still gets billData and the view objects. Values kept in the copy are the same objects
        // as in paramMap.
        Map<String, Object> logMap = new HashMap<>(paramMap);
        logMap.remove("billData");
        logMap.remove("view");
        logMap.remove("model");
        logMap.remove("subView");
        return logMap;
    }

    /**
     * 单据挂起接口
     */
    public Map<String, Object> taskApproveByPend(Map<String, Object> paramMap) {
        // Unlike submit and the two approvals, the full paramMap is logged here, including any
        // billData or view entries.
        log.info("ITaskService.taskApproveByPend(),paramMap="+JSONObject.toJSONString(paramMap, SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // Pend uses operation 3, set after the log line, so the log does not show it.
        paramMap.put("operation", "3");
        Map<String, Object> resultMap = coreTaskApprove.taskApproveByPend(paramMap);
        log.info("ITaskService.taskApproveByPend(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 单据取消挂起接口
     */
    public Map<String, Object> taskApproveByCancelPend(Map<String, Object> paramMap) {
        log.info("ITaskService.taskApproveByCancelPend(),paramMap="+JSONObject.toJSONString(paramMap,SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // Cancel pend uses operation 5, overwriting any operation the caller sent.
        paramMap.put("operation", "5");
        Map<String, Object> resultMap = coreTaskApprove.taskApproveByCancelPend(paramMap);
        log.info("ITaskService.taskApproveByCancelPend(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 单据暂存接口
     */
    public Map<String, Object> taskApproveBySave(Map<String, Object> paramMap) {
        log.info("ITaskService.taskApproveBySave(),paramMap="+JSONObject.toJSONString(paramMap,SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // Save uses operation 7, overwriting any operation the caller sent.
        paramMap.put("operation", "7");
        Map<String, Object> resultMap = coreTaskApprove.taskApproveBySave(paramMap);
        log.info("ITaskService.taskApproveBySave(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }

    /**
     * 保存检查点信息
     */
    public Map<String, Object> saveArtiCheckPointInfo(Map<String, Object> paramMap) {
        log.info("ITaskService.saveArtiCheckPointInfo(),paramMap="+JSONObject.toJSONString(paramMap,SerializerFeature.WriteMapNullValue));
        CoreTaskApprove coreTaskApprove = new CoreTaskApproveCheckWrapper(new CoreTaskApproveSyncWrapper());
        // No operation code is set for the checkpoint save; paramMap goes to the core call as
        // received.
        Map<String, Object> resultMap = coreTaskApprove.saveArtiCheckPointInfo(paramMap);
        log.info("ITaskService.saveArtiCheckPointInfo(),resultMap="+JSONObject.toJSONString(resultMap,SerializerFeature.WriteMapNullValue));
        return resultMap;
    }
}
