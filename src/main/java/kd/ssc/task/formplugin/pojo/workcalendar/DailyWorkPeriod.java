package kd.ssc.task.formplugin.pojo.workcalendar;

import java.util.List;
import java.util.Map;

/**
 * The work periods of a user on one day of a month, as kept in JSON by ssc_userworkperiod: each period
 * a map of "start" and "end" (HHmm, e.g. 930 for 09:30).
 */
public class DailyWorkPeriod {

    /**
     * The day of the month that the periods belong to.
     */
    private int day;
    /**
     * HHmm values are not minutes: 930 to 1000 is 30 minutes, not 70. Convert them before
     * subtracting.
     */
    private List<Map<String, Integer>> workPeriods;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<Map<String, Integer>> getWorkPeriods() {
        return workPeriods;
    }

    public void setWorkPeriods(List<Map<String, Integer>> workPeriods) {
        this.workPeriods = workPeriods;
    }
}
