/*
 * Checks that PendingListPlugin limits the task_pendingreason list to the centre given by sscid,
 * reusing ImageRescanListPluginTest's rows under that entity name; sscid 2 leaves only row 21.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class PendingListPluginTest {
    private final Runner runner = new Runner();

    @Test
    void theSscidParameterLimitsTheListToThatCentre() {
        Store.load(ImageRescanListPluginTest.DATA.formatted("task_pendingreason"));
        String shown = runner.exec("list rescan_list task_pendingreason " + PendingListPlugin.class.getName() + " sscid=2");
        assertTrue(shown.endsWith("rows of task_pendingreason:\n{\"id\":21,\"number\":\"C\",\"useorg\":2,\"sscid\":2}"), shown);
    }
}
