// Stand-in for the host platform: objects to JSON and back.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> type) {
        return (List<T>) JSON.parseArray(json, type);
    }
}
