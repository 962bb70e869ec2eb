/*
 * Tests the work calendar API's decisions on who works now and who works at a given time. DATA
 * builds today's calendar before loading by filling placeholders: @A with an all-day morning
 * range, @T with today's date, @B and @E with NOT_NOW. Single quotes are turned into double
 * quotes. The person tests depend on the clock, while queryUserOnWork reads only the fixed March
 * 2024 work periods.
 */
package kd.ssc.task.common.workcalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class SscWorkCalendarApiTest {
    /** A range of the day that does not hold the time now. */
    private static final String[] NOT_NOW = LocalTime.now().getHour() < 12 ? new String[]{"12:00", "23:59"} : new String[]{"00:00", "11:59"};
    private static final String ALL_DAY = "'begintimeam': '00:00', 'endtimeam': '23:59'";
    /**
     * Today: centre 100 works all day, its group 21 the morning (all day long); of the group's users 1 has a
     * work interval whose afternoon range misses now, 2 an overtime then a later off time; group 22 has no days
     * of its own; centre 300 rests.
     */
    private static final String DATA = ("{'bos_user': [{'id': 1}, {'id': 2}, {'id': 3}, {'id': 4}, {'id': 5}],"
            + "'task_usergroup': [{'id': 21, 'entryentity': [{'id': 1, 'userfield': 1}, {'id': 2, 'userfield': 2}, {'id': 3, 'userfield': 3}]},"
            + "{'id': 22, 'entryentity': [{'id': 4, 'userfield': 4}]}, {'id': 23, 'entryentity': [{'id': 5, 'userfield': 5}]}],"
            + "'ssc_workcalendarsetting': [{'id': 1, 'ssccenter': 100, 'dateentry': ["
            + "{'id': 11, 'level': '1', 'date': '@T', 'datetype': '1', 'timeentry': [{'id': 111, 'timetype': '1', @A, 'begintimepm': '00:00', 'endtimepm': '23:59'}]},"
            + "{'id': 12, 'level': '2', 'usergroup': 21, 'date': '@T', 'datetype': '2', 'timeentry': [{'id': 121, 'timetype': '1', @A}]},"
            + "{'id': 13, 'level': '3', 'usergroup': 21, 'user': 1, 'date': '@T', 'datetype': '1', 'timeentry': [{'id': 131, 'timetype': '1', @A, "
            + "'begintimepm': '@B', 'endtimepm': '@E'}]},"
            + "{'id': 14, 'level': '3', 'usergroup': 21, 'user': 2, 'date': '@T', 'datetype': '1', 'timeentry': ["
            + "{'id': 141, 'timetype': '3', @A}, {'id': 142, 'timetype': '2', @A}]}]},"
            + "{'id': 2, 'ssccenter': 300, 'dateentry': [{'id': 21, 'level': '1', 'date': '@T', 'datetype': '4'}]}],"
            + "'ssc_userworkperiod': [{'id': 1, 'usergroup': 21, 'user': 1, 'monthofyear': 202403,"
            + "'monthlyworkperiod_tag': '[{\\'day\\': 10, \\'workPeriods\\': [{\\'start\\': 800, \\'end\\': 1200}, {\\'start\\': 1300, \\'end\\': 1800}]}]'},"
            + "{'id': 2, 'usergroup': 21, 'user': 2, 'monthofyear': 202403, 'monthlyworkperiod_tag': '[{\\'day\\': 10, \\'workPeriods\\': [{\\'start\\': 1300, \\'end\\': 1800}]}]'},"
            + "{'id': 3, 'usergroup': 22, 'user': 4, 'monthofyear': 202403, 'monthlyworkperiod_tag': '[{\\'day\\': 11, \\'workPeriods\\': [{\\'start\\': 0, \\'end\\': 2359}]}]'}]}")
            .replace("@A", ALL_DAY).replace('\'', '"').replace("@T", LocalDate.now().toString()).replace("@B", NOT_NOW[0]).replace("@E", NOT_NOW[1]);

    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        Store.load(DATA);
    }

    /**
     * Users 1 and 2 have level 3 days of their own, which decide over the group's day; user 3 has
     * none and takes group 21's level 2 day.
     */
    @Test
    void personWorkListTellsWhoOfTheGroupWorksNow() {
        // 1 works by the morning range alone, 2 rests by the later off time, 3 works by the group's day
        assertEquals("result: [{\"timeZoneNumber\":null,\"uid\":1,\"workStatus\":true},{\"timeZoneNumber\":null,\"uid\":2,\"workStatus\":false},"
                + "{\"timeZoneNumber\":null,\"uid\":3,\"workStatus\":true}]",
                runner.exec("call " + SscWorkCalendarApi.class.getName() + ".getPersonWorkList [\"100\", \"21\"]"));
    }

    /**
     * Group 22 has no day, so user 4 takes centre 100's all-day day and works. User 5 in centre
     * 300 rests, since that centre's only day has no time entry. Centre 400 has no setting and
     * gives an empty map. Unknown group 99 gives null.
     */
    @Test
    void withoutPersonalDaysTheGroupsOrElseTheCentresDayDecidesAndNoDayNothing() {
        assertEquals(Collections.singletonMap(4L, true), SscWorkCalendarApi.isPersonsWork("100", "22", null));
        assertEquals(Collections.singletonMap(5L, false), SscWorkCalendarApi.isPersonsWork("300", "23", null));
        assertEquals(Collections.emptyMap(), SscWorkCalendarApi.isPersonsWork("400", "23", null));
        assertNull(SscWorkCalendarApi.isPersonsWork("100", "99", null));
    }

    /**
     * Periods run from 800 to 1200 and from 1300 to 1800. At 09:30 only user 1 works. At 13:00
     * user 2's period starting at 1300 counts, so a start time is included. At 12:30 nobody works,
     * and group 21 drops out of the map. Group 22's only period is on day 11, so that group never
     * appears. An empty group set gives an empty map even with a null time.
     */
    @Test
    void userOnWorkListsPerGroupTheUsersInAWorkPeriodOfTheDay() {
        String call = "call " + SscWorkCalendarApi.class.getName() + ".queryUserOnWork ";
        assertEquals("result: {21:[1]}", runner.exec(call + "[[21, 22], \"2024-03-10 09:30:00\"]"));
        assertEquals("result: {21:[1,2]}", runner.exec(call + "[[21, 22], \"2024-03-10 13:00:00\"]"));
        assertEquals("result: {}", runner.exec(call + "[[21, 22], \"2024-03-10 12:30:00\"]"));
        assertEquals(Collections.emptyMap(), SscWorkCalendarApi.queryUserOnWork(Collections.emptySet(), null));
    }
}
