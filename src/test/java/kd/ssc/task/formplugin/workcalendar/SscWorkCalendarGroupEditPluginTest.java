/*
 * Tests the user-group work calendar form on the same data as the centre calendar test, reusing
 * its TODAY and YEAR. The form opens on centre 100, and setting the group picks which level 2 days
 * are drawn. Batch set needs a group. Closing the multiplex dialog with refreshData redraws the
 * group's year, while cancel does not.
 */
package kd.ssc.task.formplugin.workcalendar;

import static kd.ssc.task.formplugin.workcalendar.SscWorkCalendarEditPluginTest.TODAY;
import static kd.ssc.task.formplugin.workcalendar.SscWorkCalendarEditPluginTest.YEAR;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class SscWorkCalendarGroupEditPluginTest {
    private static final String OPEN = "open ssc_workcalendar_group " + SscWorkCalendarGroupEditPlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        Store.load(SscWorkCalendarEditPluginTest.DATA);
    }

    @Test
    void openIsRefusedWithoutAPermittedCentre() {
        // Emptying permOrgs makes opening fail with a menu permission message.
        Store.load(SscWorkCalendarEditPluginTest.DATA.replace("[100, 200]", "[]"));
        assertEquals("not opened: 无当前菜单权限。", runner.exec(OPEN));
    }

    @Test
    void groupDialogNeedsAGroupAndGetsTheCentreAndGroup() {
        runner.exec(OPEN);
        // Before any group is set, batch set refuses with a notification.
        assertEquals("error notification: 用户组为空，请检查数据权限。", runner.exec("op donothing_batchset"));
        // Group 21 has today as type 2 under centre 100. Group 22's only day is stored under
        // centre 200, so nothing is drawn for it here.
        assertEquals("workcalendarap: " + YEAR + ", today " + TODAY + ", days {" + TODAY + "=2}\nworkcalendarap: marked " + TODAY,
                runner.exec("set usergroup 21"));
        assertEquals("workcalendarap: " + YEAR + ", today " + TODAY + ", days {}\nworkcalendarap: marked " + TODAY,
                runner.exec("set usergroup 22"));
        runner.exec("set usergroup 21");
        // The dialog receives centre 100 and group 21 as strings, with the user as creator.
        assertEquals("form opened: group_workcalendarsetting "
                + "{\"formId\":\"group_workcalendarsetting\",\"ssccenterid\":\"100\",\"groupId\":\"21\",\"creatorid\":1001}",
                runner.exec("op donothing_batchset"));
    }

    @Test
    void closingADialogWithRefreshDataRedrawsTheGroupsYear() {
        runner.exec(OPEN);
        runner.exec("set usergroup 21");
        runner.exec("op multiplex");
        // Cancel closes the multiplex dialog without redrawing.
        assertEquals("form closed: ssc_calendar_multiplex", runner.exec("return \"cancel\""));
        runner.exec("op multiplex");
        // refreshData redraws group 21's year and copies today's type 2 into singledayset.
        assertEquals("form closed: ssc_calendar_multiplex\nworkcalendarap: " + YEAR + ", today " + TODAY + ", days {" + TODAY
                + "=2}\nworkcalendarap: marked " + TODAY + "\nview singledayset: \"2\"", runner.exec("return \"refreshData\""));
    }
}
