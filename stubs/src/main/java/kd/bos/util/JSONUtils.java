// Stand-in for the host platform: an object as JSON text, and JSON text read as an object of a class.
package kd.bos.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JSONUtils {
    public static String toString(Object object) {
        return JSON.toJSONString(object, SerializerFeature.WriteMapNullValue);
    }

    public static <T> T cast(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }
}
