/*
 * Runs a configured operation on the source bill through a BOS service call and turns a failed
 * result into the failure map built by TaskApproveFailureHelper. doBillOperationResult unpacks the
 * page and task parameters. Only when erpNumber is "KDCC" (ignoring case) does it call
 * saveKDCCBillData and then pass the raw result to tranServiceResultMap. A null return at any
 * stage means either that nothing was run or that the operation succeeded. Invocation exceptions
 * are turned into a localized KDBizException. The class is stateless and all its methods are
 * static.
 */
package kd.ssc.task.approveRebuild.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ssc.enums.approveRebuild.ApproveOriginEnum;
import kd.ssc.task.common.TaskApprevalUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description :原单操作的相关处理
 */
public class BillOperationHelper {

    private static final Log log = LogFactory.getLog(BillOperationHelper.class);


    /**
     * 原单元操作，根据返回值组装处理页面信息
     *
     * @param paramMap 操作参数
     * @return 报错的处理结果
     */
    public static Map<String, Object> doBillOperationResult(Map<String, Object> paramMap) {
        Map<String,String> map = new HashMap<>();
        // These casts throw ClassCastException if the caller stores values of other types under
        // these keys.
        map.put("origin",(String)paramMap.get("origin"));
        map.put("subPageId",(String)paramMap.get("subPageId"));
        map.put("appId",(String)paramMap.get("appId"));
        // billTypeId is passed on as the taskBillId argument of saveKDCCBillData.
        Long billTypeId = (Long)paramMap.get("billTypeId");
        Long taskTypeId = (Long)paramMap.get("taskTypeId");
        String operation = (String)paramMap.get("operation");
        String erpNumber = (String)paramMap.get("erpNumber");
        // 原单操作KDCC处理
        if ("KDCC".equalsIgnoreCase(erpNumber)) {
            Map<String, Object> billOpResultMap = saveKDCCBillData(map, billTypeId, taskTypeId, operation);
            Map<String, Object> failureResult = tranServiceResultMap(billOpResultMap);
            if (failureResult != null) {
                return failureResult;
            }
        }
        // Returns null for any non-KDCC erpNumber, when the operation was skipped, or when the
        // operation succeeded.
        return null;
    }

    /**
     * 调用操作服务返回值转换为前端需要的返回值，仅处理失败的情况
     *
     * @param billOpResultMap 调用操作服务返回值
     * @return 处理后的返回值
     */
    public static Map<String, Object> tranServiceResultMap(Map<String, Object> billOpResultMap) {
        // A null or empty map, which is what a skipped operation produces, counts as no failure.
        if (billOpResultMap == null || billOpResultMap.size() == 0) {
            return null;
        }
        String opResultStr = (String) billOpResultMap.get("operationResult");
        if (StringUtils.isNotEmpty(opResultStr)) {
            // The result arrives as a serialized string and is rebuilt with the OperationResult
            // entity type. An empty string, or a result whose isSuccess is true, falls through to
            // null.
            OperationResult opResult = (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr, OrmUtils.getDataEntityType(OperationResult.class));
            if (opResult != null && !opResult.isSuccess()) {
                String opResultMessage = opResult.getMessage();
                if (StringUtils.isEmpty(opResultMessage)) {
                    // This default message is used, and the whole service map is logged as JSON,
                    // only when the failed result carries no message of its own.
                    opResultMessage = ResManager.loadKDString("调用源单操作失败。", "BillOperationHelper_1",
                            "ssc-task-formplugin", new Object[0]);
                    opResult.setMessage(opResultMessage);
                    log.info("BillOperationHelper.tranServiceResultMap(): {}, billOpResultMap = {}", opResultMessage, JSONObject.toJSONString(billOpResultMap));
                }
                // Uses code SSC_2005 with the default WARN type. The map also carries the rebuilt
                // result and the raw actionResult list; that cast is unchecked and the list may be
                // null.
                Map<String, Object> failureResult = TaskApproveFailureHelper.getFailureResult("SSC_2005", opResultMessage);
                failureResult.put("billOpResult", opResult);
                // 源单操作返回结果集
                List<Object> actionResult = (List<Object>) billOpResultMap.get("actionResult");
                failureResult.put("billActionResult", actionResult);
                return failureResult;
            }
        }
        return null;
    }


    /**
     * <p>
     * 此方法通过服务调用来执行原始单据的操作进行保存.
     *
     * @param map           页面参数（origin、subPageId、appId）
     * @param taskBillId    单据类型ID
     * @param taskTypeId    任务类型ID
     * @param operation     审批操作
     * @return 原单操作返回结果，不执行时为null
     */
    public static Map<String, Object> saveKDCCBillData(Map<String, String> map,Long taskBillId,Long taskTypeId,String operation) {
        String origin = map.get("origin");
        // Approvals whose origin is missing or is the list origin never trigger a source-bill
        // operation.
        if (origin == null || ApproveOriginEnum.LIST.getValue().equals(origin)) {
            return null;
        }
        String subPageId = map.get("subPageId");
        String appId = map.get("appId");
        // Both identifiers are needed to address the remote form page, so if either is empty the
        // operation is skipped instead of failing.
        if (StringUtils.isEmpty(subPageId) || StringUtils.isEmpty(appId)) {
            log.info("未读取到subPageId和appId参数，不执行原单操作");
            return null;
        }
        // The operation key is looked up from the bill type, the task type and the approval
        // operation. An empty key means no source-bill operation is configured for this
        // combination.
        String operationKey = TaskApprevalUtil.getOriginBillOp(taskBillId,taskTypeId,operation,false);

        if(StringUtils.isEmpty(operationKey)) {
            log.info("未读取到审批操作配置，不执行原单操作");
            return null;
        }
        log.info("读取到审批操作配置："+operationKey);
        try {
            Map<String, String> variable = new HashMap<>(1);
            variable.put("ishasright", String.valueOf(true));
            // Calls FormService.invokeOperationFromService in the application named by appId, on
            // page subPageId, with the key and a one-entry variable map. The returned object is
            // cast to a map without a check.
            return (Map<String, Object>) DispatchServiceHelper.invokeBOSService(
                    appId, FormService.class.getSimpleName(), "invokeOperationFromService",
                    new Object[]{subPageId, operationKey, variable});
        } catch (Exception e) {
            // The original exception is logged together with the operation key. The thrown
            // KDBizException carries only the localized message, not the cause.
            log.error("Error on invoking \"{}\" operation",operationKey,e);
            throw new KDBizException(ResManager.loadKDString("审批调用操作报错，请检查业务单据配置", "TaskApprevalUtil_16",
                    "ssc-task-formplugin", new Object[]{}));
        }
    }
}
