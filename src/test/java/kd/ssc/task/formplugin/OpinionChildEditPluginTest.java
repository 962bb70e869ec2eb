/*
 * Checks OpinionChildEditPlugin on task_dealopinions_child. Opening with a task type and a bill
 * type fills dimensionentry with their dimensions and opinions. Clicking influencefactor opens a
 * field tree of the bill bound to the bill type, and the picked field fills the current row.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class OpinionChildEditPluginTest {
    private static final String OPEN = "open task_dealopinions_child " + OpinionChildEditPlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        EditFormsExample.load();
    }

    @Test
    void theDimensionsOfTheTypesFillTheEntryAndThePickedFieldFillsTheCurrentRow() {
        // Task type 401 with bill type 32 yields two stored dimensions, and both parameters are
        // echoed back as text fields.
        assertEquals("view: {\"dimensionentry\":[{\"distimsions\":\"金额\",\"dealopinion\":\"金额超标需复核\"},"
                + "{\"distimsions\":\"紧急程度\",\"dealopinion\":\"加急处理\"}],\"tasktype\":\"401\",\"billtype\":\"32\"}",
                runner.exec(OPEN + " tasktype=401 billtype=32"));
        runner.exec("op newentry dimensionentry");
        // Bill type 32 is bound to er_tripreimbursebill, whose name and key are passed to the
        // tree.
        assertEquals("form opened: task_proptree {\"entityName\":\"差旅报销单\",\"entityKey\":\"er_tripreimbursebill\"}", runner.exec("click influencefactor"));
        runner.exec("return {\"key\":\"company\",\"alias\":\"公司\"}");
        runner.exec("op save");
        // Record 100001 is the stored form; its third row is the added one, with the key in
        // bindbillnumber and the alias in distimsions.
        DynamicObject row = Store.find("task_dealopinions_child", 100001).getDynamicObjectCollection("dimensionentry").get(2);
        assertEquals("company 公司", row.getString("bindbillnumber") + " " + row.getString("distimsions"));
    }

    @Test
    void aBillTypeWithoutBoundBillOpensNoTree() {
        // Bill type 33 has no bound bill, so a message is shown instead of the tree.
        runner.exec(OPEN + " tasktype=401 billtype=33");
        assertEquals("message: 请选择要绑定的单据。", runner.exec("click influencefactor"));
    }
}
