// Stand-in for the host platform: text tests.
package kd.bos.util;

public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isBlank(String text) {
        return text == null || text.isBlank();
    }
}
