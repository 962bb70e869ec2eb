// Stand-in for the host platform: a logger; warnings and errors go to standard error, the rest is dropped.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String format, Object... args);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message, Throwable t);

    void error(String format, Object... args);
}
