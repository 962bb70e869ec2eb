/*
 * Drives the checkpoint edit plugin through a scripted runner, with the example data loaded before
 * each test, and then checks the stored rows. One test shows that renaming checkpoint 70 is only
 * written once a Yes answers the confirmation. It also shows that a later rename answered No
 * leaves the stored name unchanged. The other test shows that a copy omits the disabled score rule
 * while the score-rule entity is registered, and keeps rule 81 once that registration is deleted.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class QualityCheckingPointEditPluginTest {
    /**
     * Opens record 70 under the plugin being tested; the copy test reopens it so that the second
     * copy starts from the stored record.
     */
    private static final String OPEN = "open task_checkpoint " + QualityCheckingPointEditPlugin.class.getName() + " pk=70";
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        EditFormsExample.load();
    }

    @Test
    void aRenamedPointIsSavedOnlyAfterTheConfirmationAndTheNextRenameAsksAgain() {
        // On an existing record, the first output line reports the number field as disabled.
        assertEquals("disabled: number", runner.exec(OPEN).split("\n")[0]);
        runner.exec("set name 发票真伪核验");
        assertEquals("confirm (YesNo): 修改后被引用的质检方案及历史任务将同步更新，确认要修改吗？", runner.exec("op save"));
        // The store still holds the old name here, so the save waits for the answer.
        assertEquals("发票真伪", Store.find("task_checkpoint", 70).getString("name"));
        runner.exec("answer Yes");
        assertEquals("发票真伪核验", Store.find("task_checkpoint", 70).getString("name"));
        runner.exec("set name 发票核验");
        runner.exec("op save");
        assertEquals("(nothing shown)", runner.exec("answer No"));
        assertEquals("发票真伪核验", Store.find("task_checkpoint", 70).getString("name"));
    }

    @Test
    void aCopyDropsADisabledScoreRuleOnlyWhereTheScoreRuleEntityExists() {
        runner.exec(OPEN);
        runner.exec("op copy");
        assertFalse(runner.exec("op save").contains("subscorerule"));
        // Deleting the bos_entityobject row for fircm_subscorerule makes the second copy run as if
        // the score-rule entity did not exist.
        Store.delete("bos_entityobject", new QFilter[]{new QFilter("number", "=", "fircm_subscorerule")});
        runner.exec(OPEN);
        runner.exec("op copy");
        assertTrue(runner.exec("op save").contains("\"subscorerule\":81"));
    }
}
