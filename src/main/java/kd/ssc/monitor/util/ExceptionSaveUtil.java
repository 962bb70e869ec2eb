/*
 * Each call builds one ssc_monitor_exception row and saves it at once. The row copies the
 * scenario, task, centre, bill type, task type and bill identifiers, the retry marker and the
 * business attribute as given, plus the throwable's text and the current time.
 */
package kd.ssc.monitor.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Keeps the exceptions of the shared service centre's monitor, with what retries them, as rows of
 * ssc_monitor_exception.
 */
public class ExceptionSaveUtil {

    /**
     * scenarioId and taskId are boxed, so they may be null and are stored as given; the centre,
     * bill type and task type ids are primitives and always carry a number.
     */
    public static void saveMonitorException(Long scenarioId, Long taskId, long sscId, long billTypeId, long taskTypeId,
            String billId, String billNumber, Throwable e, String monitorRetry, String bizAttribute) {
        DynamicObject exception = BusinessDataServiceHelper.newDynamicObject("ssc_monitor_exception");
        exception.set("scenario", scenarioId);
        exception.set("taskid", taskId);
        exception.set("sscid", sscId);
        exception.set("billtype", billTypeId);
        exception.set("tasktype", taskTypeId);
        exception.set("billid", billId);
        exception.set("billnumber", billNumber);
        // Only the throwable's toString is kept, not its stack trace; a null throwable becomes
        // "null".
        exception.set("message", String.valueOf(e));
        exception.set("monitorretry", monitorRetry);
        exception.set("bizattribute", bizAttribute);
        exception.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{exception});
    }
}
