// Stand-in for the host platform: JSON (de)serialization, handed on to fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
    public static <T> List<T> fromJsonStringToList(String text, Class<T> type) {
        return JSON.parseArray(text, type);
    }
}
