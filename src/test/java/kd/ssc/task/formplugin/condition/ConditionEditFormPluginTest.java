/*
 * Tests the condition editor: a filter grid over the condition fields that returns the condition
 * both as JSON and as readable text. The condition form stores that text and JSON on save and
 * clears the JSON when the text is emptied. On OK, condition 21 with a newly added field first
 * opens the mapping form. Removing fields, condition 22 and a new condition return directly.
 * AMOUNT and URGENT are grid rows reused across tests, and URGENT joins the previous row with
 * "or".
 */
package kd.ssc.task.formplugin.condition;

import static kd.ssc.task.formplugin.condition.ConditionFieldFormPluginTest.PACKAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ConditionEditFormPluginTest {
    private static final String AMOUNT = "{\"fieldName\":\"amount\",\"compareType\":\">\",\"value\":\"20000\"}";
    private static final String URGENT = "{\"fieldName\":\"urgency\",\"compareType\":\"=\",\"value\":\"2\",\"logic\":\"or\"}";
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        ConditionFieldFormPluginTest.loadExample();
    }

    private String openEditor(String parameters) {
        // Parameters are appended as given; an empty string opens the editor with none.
        return runner.exec("open ssc_condition_edit " + PACKAGE + "ConditionEditFormPlugin " + parameters);
    }

    @Test
    void theEditedConditionIsSavedWithItsTextAndJson() {
        runner.exec("open ssc_apply_condition " + PACKAGE + "ConditionFormPlugin pk=21");
        // Clicking the condition text on condition 21 must open the editor with conditionId 21.
        String editor = runner.exec("click conditionshow");
        assertTrue(editor.contains("\"conditionId\":21"));
        String json = Store.find("ssc_apply_condition", 21).getString("conditionjson_tag");
        // Every field is offered as a column with its number and caption; the expected grid JSON
        // is the stored JSON with compareType placed before fieldName.
        assertTrue(openEditor("conditionJson=" + json + " conditionId=21")
                .endsWith("filtergridap over ssc_condition_field, columns amount 金额, company.number 公司, urgency 紧急程度: " + json.replace("\"fieldName\":\"amount\",\"compareType\":\">\"", "\"compareType\":\">\",\"fieldName\":\"amount\"")));
        runner.exec("grid filtergridap {\"rows\":[" + AMOUNT + "]}");
        String returned = runner.exec("click btnok");
        // conditionJson comes back as escaped JSON text, and desc reads caption, operator and
        // value: 金额 > 20000.
        assertTrue(returned.startsWith("returned to parent: {\"conditionJson\":\"{\\\"rows\\\":[{\\\"compareType\\\":\\\">\\\",\\\"fieldName\\\":\\\"amount\\\",\\\"value\\\":\\\"20000\\\"}]}\",\"desc\":\"金额 > 20000\"}"));

        runner.exec("open ssc_apply_condition " + PACKAGE + "ConditionFormPlugin pk=21");
        runner.exec("click conditionshow");
        // Stands for the editor returning; the save then stores desc in conditionjson and the JSON
        // in conditionjson_tag.
        runner.exec("return {\"desc\":\"金额 > 20000\",\"conditionJson\":\"{\\\"rows\\\":[" + AMOUNT.replace("\"", "\\\"") + "]}\"}");
        runner.exec("op save");
        assertEquals("金额 > 20000", Store.find("ssc_apply_condition", 21).getString("conditionjson"));
        assertTrue(Store.find("ssc_apply_condition", 21).getString("conditionjson_tag").contains("20000"));
        // Emptying the condition text and saving clears the stored JSON as well.
        runner.exec("set conditionshow :=\"\"");
        runner.exec("op save");
        assertNull(Store.find("ssc_apply_condition", 21).get("conditionjson_tag"));
    }

    @Test
    void aNewFieldOfAConditionBoundToBillsAsksForItsMappingsFirst() {
        openEditor("conditionJson={\"rows\":[" + AMOUNT + "]} conditionId=21");
        runner.exec("grid filtergridap {\"rows\":[" + AMOUNT + "," + URGENT + "]}");
        // Adding urgency makes OK open the mapping form with the condition's fields and its bound
        // bills, each passed as a JSON array string.
        assertEquals("form opened: ssc_edit_confield_mapping {\"conditionFields\":\"[\\\"amount\\\",\\\"urgency\\\"]\","
                + "\"entityNumbers\":\"[\\\"er_tripreimbursebill\\\",\\\"er_dailyreimbursebill\\\"]\"}", runner.exec("click btnok"));
        // A "cancel" result only closes the mapping form, and the editor returns nothing.
        assertEquals("form closed: ssc_edit_confield_mapping", runner.exec("return \"cancel\""));
        runner.exec("click btnok");
        // After an "ok" result the editor returns, and desc joins the rows with URGENT's "or".
        assertTrue(runner.exec("return \"ok\"").contains("\"desc\":\"金额 > 20000 or 紧急程度 = 2\""));
    }

    @Test
    void theMappingCheckIsSkippedForNewOrUnboundConditionsAndKeptFields() {
        // Removing a field instead of adding one returns at once.
        openEditor("conditionJson={\"rows\":[" + AMOUNT + "," + URGENT + "]} conditionId=21");
        runner.exec("grid filtergridap {\"rows\":[" + URGENT + "]}");
        assertTrue(runner.exec("click btnok").startsWith("returned to parent"));
        // Condition 22 starts with an empty grid, yet adding urgency still returns directly.
        openEditor("conditionId=22");
        runner.exec("grid filtergridap {\"rows\":[" + URGENT + "]}");
        assertTrue(runner.exec("click btnok").startsWith("returned to parent"));
        openEditor("");
        // Without parameters, a row for a field that is not a column is rejected with an
        // IllegalArgumentException.
        assertTrue(runner.exec("grid filtergridap {\"rows\":[{\"fieldName\":\"remark\",\"compareType\":\"=\",\"value\":\"x\"}]}")
                .startsWith("error: java.lang.IllegalArgumentException: the grid offers no column remark"));
        runner.exec("grid filtergridap {\"rows\":[" + URGENT + "]}");
        assertTrue(runner.exec("click btnok").startsWith("returned to parent"));
    }
}
