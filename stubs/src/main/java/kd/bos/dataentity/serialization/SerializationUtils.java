// Stand-in for the host platform: JSON text of objects, handed on to fastjson.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }

    public static <T> List<T> fromJsonStringToList(String text, Class<T> type) {
        return new ArrayList<>(JSON.parseArray(text, type));
    }
}
