/*
 * Checks PriorityrulePlugin, which shows a filter grid over the task bill's fields, restores a
 * saved condition from the json parameter, and on save returns both a readable filter and the
 * condition JSON.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;

class PriorityrulePluginTest {
    /**
     * The command ends with json=, so each test appends the saved condition.
     */
    private static final String OPEN = "open task_priorityrule " + PriorityrulePlugin.class.getName() + " taskBill=er_tripreimbursebill json=";
    private final Runner runner = new Runner();

    @Test
    void theGridOverTheTaskBillRestoresTheSavedConditionAndSaveReturnsFilterAndCondition() {
        EditFormsExample.load();
        String condition = "{\"rows\":[{\"compareType\":\">\",\"fieldName\":\"amount\",\"value\":\"5000\"}]}";
        // The grid columns are the bill's amount, company.number and urgency fields with their
        // names, and the saved condition is restored as given.
        assertTrue(runner.exec(OPEN + condition).endsWith(
                "filtergridap over er_tripreimbursebill, columns amount 金额, company.number 公司, urgency 紧急程度: " + condition));
        runner.exec("grid filtergridap {\"rows\":[{\"fieldName\":\"amount\",\"compareType\":\">\",\"value\":\"5000\"},"
                + "{\"fieldName\":\"company.number\",\"compareType\":\"=\",\"value\":\"ORG1\",\"logic\":\"or\"}]}");
        // The readable filter uses column names joined by the row's logic word. The condition
        // comes back as an escaped JSON string with its keys in alphabetical order, unlike the
        // grid input.
        assertEquals("returned to parent: {\"filter\":\"金额 > 5000 or 公司.number = ORG1\",\"filterCondition\":\"{\\\"rows\\\":["
                + "{\\\"compareType\\\":\\\">\\\",\\\"fieldName\\\":\\\"amount\\\",\\\"value\\\":\\\"5000\\\"},"
                + "{\\\"compareType\\\":\\\"=\\\",\\\"fieldName\\\":\\\"company.number\\\",\\\"logic\\\":\\\"or\\\",\\\"value\\\":\\\"ORG1\\\"}]}\"}\nclosed",
                runner.exec("click save"));
    }
}
