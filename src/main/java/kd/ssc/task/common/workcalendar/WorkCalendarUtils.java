/*
 * Checks, with one existence query on ssc_workcalendarsetting, whether a work calendar is stored
 * for a centre and year.
 */
package kd.ssc.task.common.workcalendar;

import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The stored work calendars (ssc_workcalendarsetting: one a centre and year).
 */
public class WorkCalendarUtils {

    /**
     * Whether the centre orgId has a calendar for that year.
     */
    public static boolean isExistCalendar(String orgId, int year) {
        // A null or non-numeric orgId becomes -1 rather than throwing, so "abc" queries centre -1.
        return QueryServiceHelper.exists("ssc_workcalendarsetting", new QFilter[]{
                new QFilter("ssccenter", "=", NumberUtils.toLong(orgId, -1)), new QFilter("year", "=", year)});
    }
}
