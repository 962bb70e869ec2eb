/*
 * Imports a file holding the same task rule twice through the task-rule import plugin, then checks
 * both the refusal and the stored row. RULE refers to example records by number only. The
 * assertions expect those numbers stored as ids: task type TT01 becomes 401, billing org ORG2
 * becomes 201, and the centre becomes 100000, the current centre.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskRule4ImptEditPluginTest {
    /** A task rule of the example data that passes every check. */
    static final String RULE = "{\"number\":\"TB-T2\",\"name\":{\"zh_CN\":\"差旅报销二\"},\"bindbill\":{\"number\":\"er_tripreimbursebill\"},"
            + "\"ssccenter\":{\"number\":\"ORG2\"},\"entryentity\":[{\"tasktype\":{\"number\":\"TT01\"}}],\"checkpoint\":{\"number\":\"CP01\"},"
            + "\"datainsight\":{\"number\":\"DI01\"},\"bizsystem\":{\"number\":\"ER\"},\"billorgfield\":\"company\",\"group\":{\"number\":\"BC01\"},"
            + "\"taskpool\":{\"number\":\"POOL01\"},\"applycond\":{\"number\":\"AC01\"},\"sscbillorgpar\":[{\"number\":\"ORG2\"}]}";
    private final Runner runner = new Runner();

    @Test
    void aRuleIsImportedIntoTheCurrentCentreAndARepeatedNumberAndNameInTheFileAreRefused() {
        EditFormsExample.load();
        runner.exec("open task_taskbill " + TaskRule4ImptEditPlugin.class.getName());
        // With two identical rules in one file, the second output line must carry one refusal that
        // names both the repeated number and the repeated name.
        String shown = runner.exec("import [" + RULE + "," + RULE + "]");
        assertEquals("import refused: 导入文件中number“TB-T2”重复。 导入文件中name“差旅报销二”重复。", shown.split("\n")[1]);
        // Record 100001 is expected to hold the imported rule, with its references resolved from
        // numbers to ids.
        DynamicObject imported = Store.find("task_taskbill", 100001);
        // The five values are joined into one string so that a single assertion reports all of
        // them.
        assertEquals("TB-T2 100000 er_tripreimbursebill 401 201", imported.getString("number") + " " + imported.getLong("ssccenter") + " "
                + imported.getString("bindbill.number") + " " + imported.getDynamicObjectCollection("entryentity").get(0).getLong("tasktype")
                + " " + imported.getDynamicObjectCollection("sscbillorgpar").get(0).getLong("fbasedataid"));
    }
}
