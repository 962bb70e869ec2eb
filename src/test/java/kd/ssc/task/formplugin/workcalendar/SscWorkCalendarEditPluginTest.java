/*
 * Tests the shared-centre work calendar form on data built for the current year. Opening the form
 * picks a centre, draws that centre's level 1 days, marks today and sets the init, batch-set and
 * save buttons by whether the centre is initialised. The init and batch-set operations open the
 * setting dialog, and closing it with refreshData redraws the year. Save writes the marked date's
 * type back into the calendar's entries.
 */
package kd.ssc.task.formplugin.workcalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class SscWorkCalendarEditPluginTest {
    static final String TODAY = LocalDate.now().toString();
    static final String YEAR = TODAY.substring(0, 4);
    /**
     * Gives a second date in the current year that is never today: 1 January, or 2 January when
     * today is 1 January.
     */
    static final String OTHER_DAY = YEAR + (TODAY.startsWith("01-01", 5) ? "-01-02" : "-01-01");
    /** Centre 100 (initialised) with its days and group 21's, centre 200 with only a group's day. */
    static final String DATA = ("{'user': {'id': 1001, 'permOrgs': [100, 200]},"
            + "'ssc_workcalendar_init': [{'id': 1, 'initssc': 100}],"
            + "'ssc_workcalendarsetting': [{'id': 1, 'ssccenter': 100, 'year': @Y, 'dateentry': ["
            + "{'id': 11, 'level': '1', 'date': '@T', 'datetype': '1'}, {'id': 12, 'level': '1', 'date': '@O', 'datetype': '4'},"
            + "{'id': 13, 'level': '2', 'usergroup': 21, 'date': '@T', 'datetype': '2'}]},"
            + "{'id': 2, 'ssccenter': 200, 'year': @Y, 'dateentry': [{'id': 21, 'level': '2', 'usergroup': 22, 'date': '@T', 'datetype': '1'}]}]}")
            .replace('\'', '"').replace("@Y", YEAR).replace("@T", TODAY).replace("@O", OTHER_DAY);

    private final Runner runner = new Runner();

    @BeforeEach
    void open() {
        Store.load(DATA);
    }

    /** The drawn year with the day types of the other day and today (none when null). */
    private static String days(String otherType, String todayType) {
        // A TreeMap orders ISO date strings ascending, which is the order the runner prints. Both
        // days are added together because the tests see either both of centre 100's days or none.
        Map<String, String> days = new TreeMap<>();
        if (otherType != null) {
            days.put(OTHER_DAY, otherType);
            days.put(TODAY, todayType);
        }
        return "workcalendarap: " + YEAR + ", today " + TODAY + ", days " + days;
    }

    @Test
    void openDrawsTheCentresDaysAndMarksTodayOfAnInitialisedCentre() {
        String shown = runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        // Centre 100 is initialised, so init is disabled and batch set and save are enabled. Group
        // 21's level 2 entry for today (type 2) is not drawn, so today shows type 1.
        assertTrue(shown.startsWith(days("4", "1") + "\nworkcalendarap: marked " + TODAY
                + "\ndisabled: bar_init\nenabled: bar_batchset\nenabled: btn_save"), shown);
        // The type of the marked day, today's 1, is copied into singledayset.
        assertTrue(shown.contains("\"ssccenter\":\"100\"") && shown.contains("\"singledayset\":\"1\""), shown);
    }

    @Test
    void aUserHoldingEveryOrganisationOpensOnTheFirstCentreOfTheView() {
        // With allPermOrgs the centre comes from the org structure of view 12, where 200 is listed
        // before 100, so the form opens on 200.
        Store.load(DATA.replace("\"permOrgs\": [100, 200]}", "\"allPermOrgs\": true}, \"bos_org\": [{\"id\": 100}, {\"id\": 200}], \"bos_org_structure\": ["
                + "{\"org\": 200, \"parent\": 0, \"view\": \"12\"}, {\"org\": 100, \"parent\": 0, \"view\": \"12\"}]"));
        String shown = runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        assertTrue(shown.contains("\"ssccenter\":\"200\""), shown);
    }

    @Test
    void initOpensTheSettingDialogOnlyWhileTheCentreIsNotInitialised() {
        runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        // Centre 100 is already initialised, so init opens nothing.
        assertEquals("(nothing shown)", runner.exec("op donothing_init"));
        // centre 200 has none of its own days: the year is drawn empty
        assertEquals(days(null, null) + "\nworkcalendarap: marked " + TODAY + "\nenabled: bar_init\ndisabled: bar_batchset\ndisabled: btn_save",
                runner.exec("set ssccenter 200"));
        // For uninitialised centre 200, init opens the setting dialog with init true and the user
        // as creator.
        assertEquals("form opened: ssc_workcalendarsetting \"设置工作日历\" "
                + "{\"formId\":\"ssc_workcalendarsetting\",\"ssccenterid\":\"200\",\"init\":true,\"creatorid\":1001}",
                runner.exec("op donothing_init"));
    }

    @Test
    void withoutAPermittedCentreOnlyInitIsEnabledAndItTellsOfThePermission() {
        Store.load(DATA.replace("\"permOrgs\": [100, 200]", "\"permOrgs\": []"));
        String shown = runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        assertTrue(shown.contains("enabled: bar_init\ndisabled: bar_batchset\ndisabled: btn_save"), shown);
        // Without a permitted centre, init stays clickable but only reports missing data
        // permission.
        assertEquals("error notification: 数据权限不足，请联系管理员。", runner.exec("op donothing_init"));
    }

    @Test
    void closingTheSettingDialogDrawsTheCurrentYearOfAStoredCalendar() {
        runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        runner.exec("set year 1999");
        // Batch set opens the same dialog but with init false.
        assertTrue(runner.exec("op donothing_batchset").endsWith("\"init\":false,\"creatorid\":1001}"));
        // Year 1999 has no stored calendar, so closing with refreshData only clears country and
        // timezone and draws no year.
        assertEquals("form closed: ssc_workcalendarsetting\nview country: null\nview timezone: null", runner.exec("return \"refreshData\""));
        runner.exec("set year " + YEAR);
        runner.exec("op donothing_batchset");
        // For the stored year, the year field is set and centre 100's days are redrawn.
        assertTrue(runner.exec("return \"refreshData\"").startsWith("form closed: ssc_workcalendarsetting\nyearshow: " + YEAR
                + "\n" + days("4", "1")));
        // centre 200 has a calendar, but none of its own days: an empty year is drawn
        runner.exec("set ssccenter 200");
        runner.exec("op donothing_batchset");
        // The output holds the empty year drawn twice, each after a yearshow line.
        assertTrue(runner.exec("return \"refreshData\"").contains("yearshow: " + YEAR + "\n" + days(null, null) + "\nyearshow: " + YEAR + "\n" + days(null, null)));
    }

    @Test
    void saveStoresTheDayTypeOfTheMarkedDateAndRedrawsTheYear() {
        runner.exec("open ssc_workcalendar " + SscWorkCalendarEditPlugin.class.getName());
        // Setting the date only moves the mark; nothing is redrawn.
        assertEquals("workcalendarap: marked " + OTHER_DAY, runner.exec("set selecteddate " + OTHER_DAY));
        runner.exec("set singledayset 1");
        // Save writes type 1 for the other day, which was 4, and redraws the year.
        assertEquals("" + days("1", "1"), runner.exec("op donothing_save"));
        // Entry 1 is the other day's row, now type 1. Entry 2, group 21's level 2 row for today,
        // keeps type 2, so save touches only the centre's level 1 entry for the marked date.
        assertEquals("1", Store.find("ssc_workcalendarsetting", 1).getDynamicObjectCollection("dateentry").get(1).getString("datetype"));
        assertEquals("2", Store.find("ssc_workcalendarsetting", 1).getDynamicObjectCollection("dateentry").get(2).getString("datetype"));
    }
}
