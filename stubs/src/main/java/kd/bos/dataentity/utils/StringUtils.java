// Stand-in for the host platform: text checks, handed on to commons-lang3.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        return org.apache.commons.lang3.StringUtils.isNotBlank(text);
    }
}
