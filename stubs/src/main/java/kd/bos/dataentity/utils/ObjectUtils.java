// Stand-in for the host platform: emptiness of any value.
package kd.bos.dataentity.utils;

public class ObjectUtils {
    /** Null, an empty text, collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
