// Stand-in for the host platform: reads JSON text as an object of a class.
package kd.bos.util;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static <T> T cast(String text, Class<T> type) {
        return JSON.parseObject(text, type);
    }
}
