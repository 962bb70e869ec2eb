/*
 * Tests, against the example data that ConditionFieldFormPluginTest.loadExample puts in Store,
 * three form plugins that map condition fields to bill fields. The first is the mapping editor,
 * which lists rows per bound bill and saves a picked field. The second is the property tree, which
 * offers only the bill fields that match a condition field's type. The third is the import check
 * on mapping rows. Each test sends text commands through a Runner, and each later command acts on
 * the form the earlier ones opened, so the order of commands within a test matters.
 */
package kd.ssc.task.formplugin.condition;

import static kd.ssc.task.formplugin.condition.ConditionFieldFormPluginTest.PACKAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class FieldMapping4ConditionEditPluginTest {
    /**
     * JUnit 5 makes a new test instance for each test method, so each test starts with its own
     * Runner and no form open.
     */
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        // Reloads the example data before every test, so the mapping saved in the first test and
        // the basedatatype changed in the third do not carry into the other tests.
        ConditionFieldFormPluginTest.loadExample();
    }

    @Test
    void theMissingMappingsOfTheBoundBillsAreListedAndTheChosenFieldSaved() {
        String view = runner.exec("open ssc_edit_confield_mapping " + PACKAGE + "FieldMapping4ConditionEditPlugin "
                + "entityNumbers=[\"er_tripreimbursebill\",\"er_dailyreimbursebill\"] conditionFields=[\"amount\",\"company.number\",\"remark\"]");
        // The trip bill's rows for condition fields 1 and 2 have no id and no bill field. The
        // daily bill's rows carry stored ids 11 and 12 together with their bill field names and
        // numbers.
        assertEquals("view: {\"entryentity\":[{\"sourcebill\":\"er_tripreimbursebill\",\"confield\":1},"
                + "{\"sourcebill\":\"er_tripreimbursebill\",\"confield\":2},"
                + "{\"id\":11,\"sourcebill\":\"er_dailyreimbursebill\",\"confield\":1,\"billfield\":\"报销金额\",\"billfieldnumber\":\"amount\"},"
                + "{\"id\":12,\"sourcebill\":\"er_dailyreimbursebill\",\"confield\":2,\"billfield\":\"费用承担公司\",\"billfieldnumber\":\"company\"}]}", view);
        // Row 1 is the trip bill's row for condition field 2. It maps to company in the daily
        // bill, so clicking it opens the tree with basedata type bos_org for the trip bill.
        assertEquals("form opened: ssc_entitytree {\"baseDataType\":\"bos_org\",\"conFieldType\":\"basedata\",\"entityNumber\":\"er_tripreimbursebill\"}",
                runner.exec("click billfield 1"));
        // Picks a field for row 0 (condition field 1): the tree's returned number and name fill
        // that row.
        runner.exec("click billfield 0");
        runner.exec("return {\"number\":\"tripamount\",\"name\":\"差旅金额\"}");
        // check_save hands "ok" back to the parent and closes the editor.
        assertEquals("returned to parent: \"ok\"\nclosed", runner.exec("op check_save"));
        assertEquals(3, Store.select("ssc_confield_mapping", null).size());
        // The new record ties tripamount to condition field 1, which is row 0's condition field.
        assertEquals(1L, Store.select("ssc_confield_mapping", new QFilter[]{new QFilter("billfieldnumber", "=", "tripamount")}).get(0).getLong("confield"));
    }

    @Test
    void theTreeOffersTheBillFieldsOfTheTypeAndReturnsTheFocusedOne() {
        // The tree command lacks its type; each call below appends a conFieldType and sometimes a
        // baseDataType.
        String tree = "open ssc_entitytree " + PACKAGE + "PropTreeFormPlugin entityNumber=er_dailyreimbursebill conFieldType=";
        // A decimal condition field offers only the decimal bill field amount under the root node.
        assertTrue(runner.exec(tree + "decimal").contains("tree: 日常报销单(root)[报销金额(amount)]\n"));
        assertTrue(runner.exec(tree + "basedata baseDataType=bos_org").contains("tree: 日常报销单(root)[费用承担公司(company)]\n"));
        // The same type spelt BOS_ORG matches no field, so the base data type is compared
        // case-sensitively.
        assertTrue(runner.exec(tree + "basedata baseDataType=BOS_ORG").contains("tree: 日常报销单(root)\n"));
        // An unknown type builds no tree at all.
        assertEquals("view: {}", runner.exec(tree + "unknown"));
        runner.exec(tree + "text");
        // Confirming with no node focused gives the tip asking for an entity field.
        assertEquals("tip: 请选择实体字段。", runner.exec("click btnok"));
        runner.exec("node root");
        // The root node is not a field, so focusing it still gives the same tip.
        assertEquals("tip: 请选择实体字段。", runner.exec("click btnok"));
        runner.exec("node description");
        // A real field returns its number and name to the parent and closes the tree.
        assertEquals("returned to parent: {\"number\":\"description\",\"name\":\"事由\"}\nclosed", runner.exec("click btnok"));
    }

    @Test
    void anImportedMappingMustNameABillFieldOfTheConditionFieldsType() {
        runner.exec("open ssc_confield_mapping " + PACKAGE + "ConditionMappingFormPlugin");
        // The first %s is the condition field number and the second is the bill field number, with
        // the bill fixed to er_dailyreimbursebill.
        String row = "import {\"confield\":{\"number\":\"%s\"},\"sourcebill\":{\"number\":\"er_dailyreimbursebill\"},\"billfieldnumber\":\"%s\"}";
        // A bill field that the entity lacks is refused, naming the key; replace fills the same
        // key into the expected text.
        assertEquals("import refused: 实体er_dailyreimbursebill不存在key为%s的属性。".replace("%s", "nofield"), runner.exec(String.format(row, "amount", "nofield")));
        // The company condition field paired with the decimal amount field is refused as a
        // field-type mismatch.
        assertEquals("import refused: 实体er_dailyreimbursebill上的属性amount与条件字段的字段类型不匹配。", runner.exec(String.format(row, "company", "amount")));
        // Condition field 2 is company, per the first test's rows. Pointing its basedatatype at a
        // bill entity makes it differ from the company property's base data, which leads to the
        // next refusal.
        Store.find("ssc_condition_field", 2L).set("basedatatype", "er_tripreimbursebill");
        assertEquals("import refused: 实体er_dailyreimbursebill的基础资料属性company与条件字段的基础资料类型不匹配。", runner.exec(String.format(row, "company", "company")));
        // Matching types import, and the stored row resolves the number amount to condition field
        // 1.
        assertTrue(runner.exec(String.format(row, "amount", "amount")).startsWith("imported: {\"confield\":1"));
        assertTrue(runner.exec(String.format(row, "remark", "description")).startsWith("imported"));
    }
}
