// Stand-in for the host platform: gives the logger of a class.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message) {
            }

            public void info(String format, Object... args) {
            }

            public void warn(String message) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message);
            }

            public void warn(String message, Throwable t) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message + " " + t);
            }

            public void error(String message, Throwable t) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message + " " + t);
            }

            public void error(String format, Object... args) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + format + " " + java.util.Arrays.toString(args));
            }
        };
    }
}
