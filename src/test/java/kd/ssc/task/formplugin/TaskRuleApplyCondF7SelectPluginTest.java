/*
 * Checks the apply-condition picker on the task-rule form against the condition example file. On a
 * new rule with no source bill, the picker only shows a tip. Rule 32 passes its bound bill to the
 * picker, and the condition chosen there, 22, is stored when the rule is saved.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskRuleApplyCondF7SelectPluginTest {
    private final Runner runner = new Runner();

    @Test
    void theConditionPickerOpensForTheSourceBillAndItsChoiceIsSet() throws IOException {
        Store.load(Files.readString(Path.of("examples/condition.json")));
        String plugin = TaskRuleApplyCondF7SelectPlugin.class.getName();
        runner.exec("open task_taskbill " + plugin);
        assertEquals("tip: 请先填写来源单据。", runner.exec("f7 applycond"));
        runner.exec("open task_taskbill " + plugin + " pk=32");
        assertEquals("form opened: ssc_taskbillf7cond {\"bindbill\":\"er_tripreimbursebill\"}", runner.exec("f7 applycond"));
        // Stands for the picker closing with 22 as its choice.
        runner.exec("return 22");
        runner.exec("op save");
        assertEquals(22L, Store.find("task_taskbill", 32).getLong("applycond"));
    }
}
