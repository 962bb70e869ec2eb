/*
 * Checks PendingReasonselPlugin, the pending reason picker opened for centre 100000. Its lookup
 * offers only the centre's enabled, visible reasons, and OK without a choice asks for one.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

class PendingReasonselPluginTest {
    private final Runner runner = new Runner();

    @Test
    void thePickerOffersTheEnabledVisibleReasonsOfTheCentreAndOkReturnsTheChoice() {
        EditFormsExample.load();
        runner.exec("open task_pendingreasonsel " + PendingReasonselPlugin.class.getName() + " sscid=100000");
        assertEquals("lookup list of task_pendingreason:\n"
                + "{\"id\":1,\"number\":\"PR01\",\"name\":\"等待补充材料\",\"enable\":\"1\",\"hidden\":false,\"createorg\":100000}", runner.exec("f7 pendingopinions"));
        assertEquals("tip: 请选择暂挂原因。", runner.exec("click btnok"));
        // The reason field takes a list of ids, and OK returns it together with the free text,
        // then closes the form.
        runner.exec("set pendingopinions :=[1]");
        runner.exec("set pendingopinion 客户未回复");
        assertEquals("returned to parent: {\"reason\":\"客户未回复\",\"pendingids\":[1]}\nclosed", runner.exec("click btnok"));
    }
}
