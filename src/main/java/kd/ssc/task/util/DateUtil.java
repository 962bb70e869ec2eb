package kd.ssc.task.util;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date conversions of the work calendar.
 */
public class DateUtil {

    /**
     * The date whose clock time in the server's zone is the clock time of {@code date} in the zone
     * {@code timeZoneNumber}.
     */
    public static Date changeTimeZone(Date date, String timeZoneNumber) {
        long time = date.getTime();
        // Offsets are taken at that instant, so daylight saving follows the date. With the server
        // on UTC, "GMT+08:00" turns 01:30 into 09:30. An unknown zone name reads as GMT.
        return new Date(time + TimeZone.getTimeZone(timeZoneNumber).getOffset(time) - TimeZone.getDefault().getOffset(time));
    }

    /**
     * The date as two numbers: key yyyyMMdd, value HHmmss (e.g. 20240315 and 93000).
     */
    public static Map.Entry<Integer, Integer> convertInteger(Date date) {
        // Both numbers lose leading zeros: 09:30:00 gives 93000. Both are formatted in the
        // server's zone.
        return new AbstractMap.SimpleEntry<>(Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(date)),
                Integer.valueOf(new SimpleDateFormat("HHmmss").format(date)));
    }
}
