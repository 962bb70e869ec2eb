/*
 * Checks OperationDefinitionPlugin on the task_operation form, whose entry lists the operations of
 * one bill type. The billtypeid and entityKey parameters choose which stored operations are shown
 * and which entity the operation picker offers. Picking an operation fills the new row, and save
 * writes the entry. The data comes from EditFormsExample.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class OperationDefinitionPluginTest {
    /**
     * Base open command; each test appends the bill type and entity parameters.
     */
    private static final String OPEN = "open task_operation " + OperationDefinitionPlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        EditFormsExample.load();
    }

    @Test
    void storedOperationsFillTheEntryAndThePickedOperationFillsTheNewRow() {
        // Bill type 5 has stored operations 11 (submit) and 12 (audit), which fill the entry.
        assertEquals("view: {\"entryentity\":[{\"billtypeid\":5,\"id\":11,\"operationnumber\":\"submit\",\"operationname\":\"提交\"},"
                + "{\"billtypeid\":5,\"id\":12,\"operationnumber\":\"audit\",\"operationname\":\"审核\"}]}",
                runner.exec(OPEN + " billtypeid:=5 entityKey=er_tripreimbursebill"));
        runner.exec("op newentry entryentity");
        // The picker task_operationlist receives the entity key from the form's parameters.
        assertEquals("form opened: task_operationlist {\"entityKey\":\"er_tripreimbursebill\"}", runner.exec("click operationnumber"));
        runner.exec("return {\"operationnumber\":\"close\",\"operationname\":\"关闭\"}");
        runner.exec("op save");
        // After save the entry holds the two stored rows plus the new one, which takes the picked
        // number and name and bill type 5.
        DynamicObjectCollection rows = Store.select("task_operation", null).get(0).getDynamicObjectCollection("entryentity");
        assertEquals(3, rows.size());
        assertEquals("close 关闭 5", rows.get(2).getString("operationnumber") + " " + rows.get(2).getString("operationname") + " " + rows.get(2).getString("billtypeid"));
    }

    @Test
    void withoutStoredOperationsOneRowOfTheBillTypeAndWithoutEntityNoPicker() {
        // Bill type 9 has no stored operations, so one row of that bill type is shown; with no
        // entity the picker is not opened and a message asks for manual entry.
        assertEquals("view: {\"entryentity\":[{\"billtypeid\":9}]}", runner.exec(OPEN + " billtypeid:=9 entityKey=null"));
        assertEquals("message: 此单据不存在实体,请手工录入。", runner.exec("click operationnumber"));
    }

    @Test
    void aFormOpenedMeanwhileWithAnotherBillTypeLeavesTheFirstFormsBillTypeAndEntity() {
        runner.exec(OPEN + " billtypeid:=5 entityKey=er_tripreimbursebill");
        // A second Runner opens another form with bill type 9 and no entity. The first form still
        // uses its own bill type 5 and entity, as the picker parameters and the saved row show.
        new Runner().exec(OPEN + " billtypeid:=9 entityKey=null");
        runner.exec("op newentry entryentity");
        assertEquals("form opened: task_operationlist {\"entityKey\":\"er_tripreimbursebill\"}", runner.exec("click operationnumber"));
        runner.exec("return {\"operationnumber\":\"close\",\"operationname\":\"关闭\"}");
        runner.exec("op save");
        assertEquals("5", Store.select("task_operation", null).get(0).getDynamicObjectCollection("entryentity").get(2).getString("billtypeid"));
    }
}
