// Stand-in for the host platform: text checks.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String substring(String text, int start, int end) {
        return org.apache.commons.lang3.StringUtils.substring(text, start, end);
    }
}
