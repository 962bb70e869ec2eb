// Stand-in for the host platform: calls a service of another app. Each call is recorded as a row of
// "bos_servicecall"; the answer is the "result" of the data file's first "bos_serviceanswer" row with the
// same appid, service and method (and args, when the row gives them). No answer: the service is not there.
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DispatchServiceHelper {
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        String args = JSON.toJSONString(params);
        DynamicObject call = Store.newRow("bos_servicecall");
        call.set("appid", appId);
        call.set("service", serviceName);
        call.set("method", methodName);
        call.set("args", args);
        Store.save(call);
        QFilter filter = new QFilter("appid", "=", appId).and(new QFilter("service", "=", serviceName))
                .and(new QFilter("method", "=", methodName));
        for (DynamicObject answer : Store.select("bos_serviceanswer", new QFilter[]{filter})) {
            if (answer.get("args") == null || JSON.parseArray(answer.getString("args")).equals(JSON.parseArray(args))) {
                return new HashMap<>((Map<?, ?>) answer.get("result"));
            }
        }
        throw new IllegalStateException("no service " + appId + "." + serviceName + "." + methodName);
    }
}
