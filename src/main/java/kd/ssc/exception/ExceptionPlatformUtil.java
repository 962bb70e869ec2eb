/*
 * Each call builds one new ssc_errorinfo row from the caller's class, method and key text plus the
 * exception, stamps it with the current time, and saves it at once.
 */
package kd.ssc.exception;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Keeps the errors of the shared service centre as rows of ssc_errorinfo.
 */
public class ExceptionPlatformUtil {

    public static void saveErrorInfo(String className, String methodName, String keyInfo, Exception e) {
        DynamicObject error = BusinessDataServiceHelper.newDynamicObject("ssc_errorinfo");
        error.set("classname", className);
        error.set("methodname", methodName);
        error.set("keyinfo", keyInfo);
        // String.valueOf stores the exception's toString, class name and message, and "null" when
        // e is null.
        error.set("message", String.valueOf(e));
        error.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{error});
    }
}
