/*
 * Records failures from task distribution as monitor exceptions so they can be retried.
 * saveMonitorException loads the task and picks a scenario id from the throwable through
 * findDisScenario. It then checks that the scenario definition exists and is enabled. Finally it
 * passes task fields, a JSON retry descriptor from buildMonitorRetry and a localized business
 * label from buildBizAttribute to ExceptionSaveUtil. Each lookup that finds nothing makes the
 * method return quietly, so no exception is saved in that case.
 */
package kd.ssc.task.disRebuild.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.sdk.fi.ssc.extpoint.disRebuild.disenum.DisTypeEnum;
import kd.ssc.monitor.util.ExceptionSaveUtil;
import kd.ssc.task.disRebuild.disenum.DisExceptionEnum;

/**
 * 分配异常工具类
 */
public class DisExceptionUtil {

    private static final Log log = LogFactory.getLog(DisExceptionUtil.class);

    private static final int LOG_LENGTH = 5000;
    
    /**
     * 保存分配异常，利于重试
     */
    public static void saveMonitorException(Long taskId, DisTypeEnum disType, Throwable e){
        // disType must be non-null here, since getValue is called before any check; the throwable
        // is passed to the logger so its stack trace is kept.
        log.info("分配异常,任务id:" + taskId + ",disType:" + disType.getValue(), e);
        // The task record supplies the ssc, bill type, task type and bill fields that are copied
        // into the saved exception.
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        if (task == null) {
            log.error("异常的共享任务不存在,taskId：", taskId);
            return;
        }

        Long scenarioId = findDisScenario(e);
        if (scenarioId == null || 0 == scenarioId){
            log.error("找寻预置异常场景失败,scenarioId：", scenarioId);
            return;
        }

        QFilter idFilter = new QFilter("id", "=", scenarioId);//场景id
        QFilter enableFilter = new QFilter("enable", "=", "1");//启用
        // Both filters must match, so a scenario id that exists but is disabled also yields null
        // and stops the save.
        DynamicObject scenarioDefDo = BusinessDataServiceHelper.loadSingle("ssc_scenario_def",
                new QFilter[]{idFilter, enableFilter});

        //如果标准场景不存在，则不创建异常预警
        if (scenarioDefDo==null) {
            return;
        }

        // Reference fields are read through their .id path, which gives primary keys rather than
        // loaded objects.
        long sscId = task.getLong("sscid.id");
        long billTypeId = task.getLong("billtype.id");
        long taskTypeId = task.getLong("tasktypeid.id");
        String billId = task.getString("billid");
        String billNumber = task.getString("billnumber");
        //重试方法
        String monitorRetry = buildMonitorRetry(
                "kd.ssc.task.disRebuild.util.DisExceptionUtil",
                "createTask",disType);
        //异常(任务)所属业务
        String bizAttribute = buildBizAttribute(disType);

        // All earlier checks have passed at this point; the retry JSON records this class name,
        // the method name createTask and the dis type value.
        ExceptionSaveUtil.saveMonitorException(
                scenarioId, taskId, sscId, billTypeId, taskTypeId,
                billId, billNumber, e,monitorRetry,bizAttribute);
    }

    /**
     * 重试方法
     */
    public static String buildMonitorRetry(String className,String method ,DisTypeEnum disType){

        // Example: className X, method createTask and AUTO_DIS give a JSON object with three keys,
        // className, method and disType, the last holding disType.getValue().
        Map<String, Object> param = new HashMap<>(16);
        param.put("className",className);
        param.put("method",method);
        param.put("disType",disType.getValue());
        return SerializationUtils.toJsonString(param) ;
    }

    /**
     * 异常(任务)所属业务
     */
    public static String buildBizAttribute(DisTypeEnum disType){
        // Stays null when disType is null or is a constant not listed in the switch, so callers
        // may receive null.
        String bizAttribute = null;
        if (disType != null){
            switch (disType){
                case  AUTO_DIS:
                    bizAttribute = ResManager.loadKDString("自动分配", "DisExceptionUtil_0",
                            "ssc-task-formplugin");
                    break;
                case  MANUAL_DIS:
                    bizAttribute = ResManager.loadKDString("手工分配与重分配",
                            "DisExceptionUtil_1","ssc-task-formplugin");
                    break;
                case  MANUAL_GET:
                    bizAttribute = ResManager.loadKDString("主动获取", "DisExceptionUtil_2",
                            "ssc-task-formplugin");
                    break;
                case NOPASS_DIS:
                    bizAttribute = ResManager.loadKDString("智能审核未通过，需转为人工审核。",
                            "DisExceptionUtil_3","ssc-task-formplugin");
                    break;
                default:
                    break;
            }
        }
        return bizAttribute;
    }

    /**
     * 根据业务异常类型,添加预置异常场景类型
     */
    public static Long findDisScenario(Throwable e){
        // A throwable that is not a KDException keeps the BIZERROR code and therefore maps to
        // scenario 2.
        String code = DisExceptionEnum.BIZERROR.getCode();
        if (e instanceof KDException){
            KDException disException = (KDException) e;
            code = disException.getErrorCode().getCode();
        }
        // 2 is the fallback, so the result is never null: an empty code, or one matching none of
        // the three enum codes, leaves it unchanged. Example: a KDException whose code equals
        // NOTMATCHED's gives 3, and one equal to SYNCHRONIZEDERROR's gives 4.
        Long scenarioId = 2L;
        if (StringUtils.isNotEmpty(code)){
            if (DisExceptionEnum.BIZERROR.getCode().equals(code)){
                scenarioId = 2L;
            }else if (DisExceptionEnum.NOTMATCHED.getCode().equals(code)){
                scenarioId = 3L;
            }else if (DisExceptionEnum.SYNCHRONIZEDERROR.getCode().equals(code)){
                scenarioId = 4L;
            }
        }
        return scenarioId;
    }
}
