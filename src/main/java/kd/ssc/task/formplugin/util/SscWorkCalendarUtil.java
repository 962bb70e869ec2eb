package kd.ssc.task.formplugin.util;

/**
 * Display forms of the work calendar's times.
 */
public class SscWorkCalendarUtil {

    /**
     * The time of day as "HH:mm" (e.g. 34200 seconds: "09:30").
     */
    public static String getTimeShow(int secondsOfDay) {
        // The hours never wrap: 90000 seconds gives "25:00".
        return String.format("%02d:%02d", secondsOfDay / 3600, secondsOfDay % 3600 / 60);
    }
}
