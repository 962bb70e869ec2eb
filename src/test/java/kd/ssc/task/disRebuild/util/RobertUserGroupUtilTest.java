/*
 * Checks RobertUserGroupUtil against examples/dispatchorg.json. It covers whether a group, or a
 * user in it, counts as a robot for a centre, when a task may be redistributed, and how a centre's
 * enabled robot groups are fetched. The call helper drives methods through the Runner's text
 * command, so arguments arrive as JSON numbers and booleans. The later tests call the static
 * methods directly with real objects, including null.
 */
package kd.ssc.task.disRebuild.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class RobertUserGroupUtilTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/dispatchorg.json")));
    }

    /**
     * Builds "call <class>.<method> <args>" and returns the Runner's printed result, such as
     * "result: true".
     */
    private String call(String method, String arguments) {
        return runner.exec("call " + RobertUserGroupUtil.class.getName() + "." + method + " " + arguments);
    }

    @Test
    void onlyAnEnabledRobotGroupOfTheCentreAndItsMembersAreRobots() {
        // Group 21 is the enabled robot group of centre 100 and user 9001 is a member of it. User
        // 1001 is not a member, groups 22 and 23 are not enabled robot groups of centre 100, and
        // centre 101 has none.
        assertEquals("result: true", call("isRobort", "[100, 21]"));
        assertEquals("result: true", call("isRobort", "[100, 21, 9001]"));
        assertEquals("result: false", call("isRobort", "[100, 21, 1001]"));
        assertEquals("result: false", call("isRobort", "[100, 22]"));
        assertEquals("result: false", call("isRobort", "[100, 23]"));
        assertEquals("result: false", call("isRobort", "[101, 21]"));
    }

    @Test
    void aTaskIsRedistributedFromANonRobotGroupOrToAnEnabledRobotMember() {
        // With the first flag false the move is allowed for user 1001 and group 22. With it true
        // the user must be an enabled robot member of group 21, so user 9002 and group 23 are
        // refused, and a null user gives false instead of throwing.
        assertEquals("result: true", call("checkRedistribution", "[false, 1001, 22]"));
        assertEquals("result: true", call("checkRedistribution", "[true, 9001, 21]"));
        assertEquals("result: false", call("checkRedistribution", "[true, 9002, 21]"));
        assertEquals("result: false", call("checkRedistribution", "[true, 9001, 23]"));
        assertFalse(RobertUserGroupUtil.checkRedistribution(true, null, 21L));
    }

    @Test
    void theLocalNodeRedistributesAFailedNonRobotResultWhenTheGroupAllowsIt() {
        DynamicObject group = RobertUserGroupUtil.getRobertGroup(100L);
        // Across these cases true comes only from a false result, node value "0" listed in
        // redistributionnew, and a non-null group.
        assertFalse(RobertUserGroupUtil.checkRedistributionByLocalNode(false, "0", group));
        // The group object is changed in place before the next call reads it.
        group.set("redistributionnew", "0,1");
        assertTrue(RobertUserGroupUtil.checkRedistributionByLocalNode(false, "0", group));
        assertFalse(RobertUserGroupUtil.checkRedistributionByLocalNode(true, "0", group));
        assertFalse(RobertUserGroupUtil.checkRedistributionByLocalNode(false, "1", group));
        assertFalse(RobertUserGroupUtil.checkRedistributionByLocalNode(false, "0", null));
    }

    @Test
    void theCentresRobotGroupsAreItsEnabledOnes() {
        // Group 21 comes back with two entry rows, and the map form is keyed by group id; a centre
        // without enabled groups gives null from both instead of an empty result.
        assertEquals(21L, RobertUserGroupUtil.getRobertGroup(100L).getLong("id"));
        assertEquals(2, RobertUserGroupUtil.getRobertGroup(100L).getDynamicObjectCollection("entryentity").size());
        assertEquals("[21]", RobertUserGroupUtil.getRobertGroupMap(100L).keySet().toString());
        assertNull(RobertUserGroupUtil.getRobertGroup(101L));
        assertNull(RobertUserGroupUtil.getRobertGroupMap(101L));
    }
}
