/*
 * Covers the condition picker for a bound bill, the tab form that hosts both condition lists, the
 * export hooks of those lists and the field-mapping operation. The picker lists conditions for the
 * bound bill, requires one selected row, and before returning it asks for the mappings of that
 * condition's field on the bill. The mapping saved there goes into the same store the later tests
 * read.
 */
package kd.ssc.task.formplugin.condition;

import static kd.ssc.task.formplugin.condition.ConditionFieldFormPluginTest.PACKAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ConditionF7SelectFormPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        ConditionFieldFormPluginTest.loadExample();
    }

    @Test
    void aConditionIsChosenOnceItsFieldsAreMappedForTheBoundBill() {
        String opened = runner.exec("open ssc_taskbillf7cond " + PACKAGE + "ConditionF7SelectFormPlugin bindbill=er_dailyreimbursebill");
        // The picker hides flexpanelap2 and embeds the apply-condition list; condition 21 is
        // listed and 23 is not.
        assertTrue(opened.contains("hidden: flexpanelap2\nlist opened in f7contentpanel: ssc_apply_condition\n{\"id\":21"));
        assertFalse(opened.contains("\"id\":23"));
        assertEquals("tip: 请选择一条数据。", runner.exec("click btnnext"));
        runner.exec("select 22");
        runner.exec("click btnnext");
        // After condition 22 is chosen, the bill field of row 0 opens the entity tree with the
        // combo type and the bound bill.
        assertEquals("form opened: ssc_entitytree {\"conFieldType\":\"combo\",\"entityNumber\":\"er_dailyreimbursebill\"}", runner.exec("click billfield 0"));
        runner.exec("return {\"number\":\"urgency\",\"name\":\"紧急程度\"}");
        // The save returns the chosen id 22 and closes; the new mapping belongs to field 3, making
        // three mappings with rows 11 and 12.
        assertEquals("returned to parent: 22\nclosed", runner.exec("op check_save"));
        assertEquals(3L, Store.select("ssc_confield_mapping", new QFilter[]{new QFilter("billfieldnumber", "=", "urgency")}).get(0).getLong("confield"));
        assertEquals(3, Store.select("ssc_confield_mapping", null).size());
    }

    @Test
    void theHostListsAndTheExportHooksOfTheConditionLists() {
        // The tab form opens the field list in contain_field and the apply-condition list in
        // contain_config.
        assertTrue(runner.exec("open ssc_condition_tab " + PACKAGE + "ConditionTabFormPlugin")
                .matches("(?s)list opened in contain_field: ssc_condition_field\n.*list opened in contain_config: ssc_apply_condition\n.*"));
        // A null return from the embedded list closes it and then the host.
        assertEquals("form closed: bos_list\nclosed", runner.exec("return null"));

        runner.exec("list ssc_apply_condition ssc_apply_condition " + PACKAGE + "ConditionListPlugin");
        assertEquals("form opened: ssc_cond_refquery {}", runner.exec("op refquery"));
        // The export writes the condition text in place of the stored JSON in the conditionjson
        // column.
        assertTrue(runner.exec("op exportlist id,conditionshow,conditionjson").contains("{\"id\":21,\"conditionshow\":\"金额 > 10000\",\"conditionjson\":\"金额 > 10000\"}"));

        runner.exec("list ssc_condition_field ssc_condition_field " + PACKAGE + "ConditionFieldListPlugin");
        // Combo items are exported as value:caption pairs, also when the JSON tag column is
        // requested.
        assertTrue(runner.exec("op exportlist id,fieldtype,comboitem").contains("{\"id\":3,\"fieldtype\":\"combo\",\"comboitem\":\"1:普通,2:紧急\"}"));
        assertTrue(runner.exec("op exportlist id,fieldtype,comboitem,comboitemjson_tag").contains("\"comboitem\":\"1:普通,2:紧急\""));
        runner.exec("select 2");
        // The mapping operation on field 2 lists only that field's mapping, row 12.
        assertTrue(runner.exec("op fieldmapping").endsWith("list opened: ssc_confield_mapping\n"
                + "{\"id\":12,\"confield\":2,\"sourcebill\":\"er_dailyreimbursebill\",\"billfield\":\"费用承担公司\",\"billfieldnumber\":\"company\"}"));
    }
}
