// Stand-in for the host platform: objects to and from JSON text, field by field, handed on to fastjson.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;

public class SerializationUtils {
    public static String toJsonString(Object object) {
        return JSON.toJSONString(object, JSONWriter.Feature.FieldBased);
    }

    public static <T> T fromJsonString(String text, Class<T> type) {
        return JSON.parseObject(text, type, JSONReader.Feature.FieldBased);
    }

    /** The list of the elements' type the caller names (a class, or its raw class for a parameterised type). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String text, Class<? super T> type) {
        return new ArrayList<>((List<T>) JSON.parseArray(text, type));
    }
}
