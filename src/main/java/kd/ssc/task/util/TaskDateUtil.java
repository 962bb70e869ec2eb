package kd.ssc.task.util;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Dates of the task module.
 */
public class TaskDateUtil {

    /** The time range type of a range of the user's own dates. */
    private static final String CUSTOM = "9";

    /**
     * The range of the time range type, under "startdate" and "enddate": for the custom type "9" from the start
     * of startDate to the end of endDate; for "1" the last week, "2" the last month, "3" the last three months
     * and "4" the last year up to now. Any other type, or the custom one without both dates, gives an empty map:
     * no limit.
     */
    public static Map<String, Date> getQueryTimeParams(String timeRangeType, Date startDate, Date endDate) {
        // Capacity 2 because the map holds at most the two keys "startdate" and "enddate".
        Map<String, Date> times = new HashMap<>(2);
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        if (CUSTOM.equals(timeRangeType)) {
            // The custom type needs both dates: if either is missing, the result is the empty map
            // and the query has no limit.
            if (startDate == null || endDate == null) {
                return times;
            }
            start.setTime(startDate);
            // The dates are widened to whole days, from 00:00:00.000 on the start day to
            // 23:59:59.999 on the end day, so a range from 3 March to 3 March covers all of 3
            // March.
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            end.setTime(endDate);
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
        } else if ("1".equals(timeRangeType)) {
            // For the preset types only the start moves back and the end stays at now. Type "1" at
            // 10:00 on 10 March gives 3 March 10:00 to 10 March 10:00.
            start.add(Calendar.DAY_OF_MONTH, -7);
        } else if ("2".equals(timeRangeType)) {
            // Calendar.add keeps the day inside the target month, so 31 March minus one month
            // gives the last day of February.
            start.add(Calendar.MONTH, -1);
        } else if ("3".equals(timeRangeType)) {
            start.add(Calendar.MONTH, -3);
        } else if ("4".equals(timeRangeType)) {
            start.add(Calendar.YEAR, -1);
        } else {
            return times;
        }
        times.put("startdate", start.getTime());
        times.put("enddate", end.getTime());
        return times;
    }
}
