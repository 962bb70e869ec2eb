/*
 * Covers the form that maps a condition field to fields of source bills. Before each test, field 1
 * is selected in the field list, and the mapping operation must open ssc_confield2billfield with
 * defConField 1. The form is then opened directly with that parameter and must show the field's
 * one stored row, 11. The tests cover saving changed, added and deleted rows, and rows saved on a
 * form that stays open. They also cover clearing the dependent cells when the source bill changes,
 * and the confirmations on cancel and on switching the condition field.
 */
package kd.ssc.task.formplugin.condition;

import static kd.ssc.task.formplugin.condition.ConditionFieldFormPluginTest.PACKAGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ConField2BillFieldEditPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void openFromTheList() throws IOException {
        ConditionFieldFormPluginTest.loadExample();
        runner.exec("list ssc_condition_field ssc_condition_field " + PACKAGE + "ConditionFieldListPlugin");
        runner.exec("select 1");
        assertEquals("form opened: ssc_confield2billfield {\"defConField\":1}", runner.exec("op confield2billfield"));
        // The view must show field 1 and its only mapping, row 11 on the daily reimbursement bill.
        assertTrue(runner.exec("open ssc_confield2billfield " + PACKAGE + "ConField2BillFieldEditPlugin defConField:=1")
                .endsWith("view: {\"dimconfield\":1,\"entryentity\":[{\"id\":11,\"sourcebill\":\"er_dailyreimbursebill\",\"billfield\":\"报销金额\",\"billfieldnumber\":\"amount\"}]}"));
    }

    @Test
    void changedAddedAndDeletedMappingsAreSaved() {
        // Clicking the bill field of row 0 opens the entity tree with the condition field's type
        // and that row's source bill.
        assertEquals("form opened: ssc_entitytree {\"conFieldType\":\"decimal\",\"entityNumber\":\"er_dailyreimbursebill\"}", runner.exec("click billfield 0"));
        // Stands for the tree returning the chosen bill field, which sets row 0's caption and
        // number.
        runner.exec("return {\"number\":\"description\",\"name\":\"事由\"}");
        runner.exec("op newentry entryentity");
        runner.exec("set sourcebill er_tripreimbursebill 1");
        runner.exec("set billfield 差旅金额 1");
        runner.exec("set billfieldnumber tripamount 1");
        // A successful save shows success, returns "success" to the parent and closes the form.
        assertEquals("success: 保存成功。\nreturned to parent: \"success\"\nclosed", runner.exec("op checksave"));
        assertEquals("description", Store.find("ssc_confield_mapping", 11).getString("billfieldnumber"));
        // The added row is found by its field number; its condition field must be 1, taken from
        // the form.
        DynamicObject added = Store.select("ssc_confield_mapping", new QFilter[]{new QFilter("billfieldnumber", "=", "tripamount")}).get(0);
        assertEquals(1L, added.getLong("confield"));
        assertEquals("er_tripreimbursebill", added.getString("sourcebill.number"));

        // After reopening, the new empty row plus the two stored rows make three rows, and all of
        // them are deleted together.
        runner.exec("open ssc_confield2billfield " + PACKAGE + "ConField2BillFieldEditPlugin defConField:=1");
        runner.exec("op newentry entryentity");
        assertEquals("view entryentity: []", runner.exec("op deleteentry entryentity 0,1,2"));
        runner.exec("op checksave");
        assertNull(Store.find("ssc_confield_mapping", 11));
        // Only mapping 12, which belongs to field 2, remains once row 11 and the added row are
        // deleted.
        assertEquals(1, Store.select("ssc_confield_mapping", null).size());
    }

    @Test
    void rowsSavedOnAFormLeftOpenAreUpdatedAndDeletedLater() {
        // Opened without defConField, so the condition field is set by hand below.
        runner.exec("open ssc_confield2billfield " + PACKAGE + "ConField2BillFieldEditPlugin");
        runner.exec("set dimconfield :=1");
        runner.exec("op newentry entryentity");
        runner.exec("set sourcebill er_tripreimbursebill 1");
        runner.exec("set billfield 差旅金额 1");
        runner.exec("set billfieldnumber tripamount 1");
        // When the form is not opened from the list, a save reports success and the form stays
        // open.
        assertEquals("success: 保存成功。", runner.exec("op checksave"));
        runner.exec("set billfield 差旅总额 1");
        runner.exec("op checksave");
        QFilter[] ofField1 = {new QFilter("confield", "=", 1L)};
        // The second save must update the row stored by the first save instead of inserting
        // another, which leaves row 11 plus one new row.
        assertEquals(2, Store.select("ssc_confield_mapping", ofField1).size());
        assertEquals("差旅总额", Store.select("ssc_confield_mapping", ofField1).get(1).getString("billfield"));
        runner.exec("op deleteentry entryentity 1");
        runner.exec("op checksave");
        // Deleting that row on the still-open form and saving removes it from the store.
        assertEquals(1, Store.select("ssc_confield_mapping", ofField1).size());
    }

    @Test
    void aNewSourceBillClearsTheBillFieldAndCancelWithChangesAsks() {
        // Cancel on an unchanged form asks nothing.
        assertEquals("(nothing shown)", runner.exec("click btncancel"));
        runner.exec("set sourcebill er_tripreimbursebill 0");
        String confirm = runner.exec("click btncancel");
        assertTrue(confirm.startsWith("confirm (OKCancel): 检测到您有更改内容"));
        assertTrue(confirm.contains(" [Yes: 直接退出, Cancel: 返回编辑]\n"));
        // Changing row 0's source bill also cleared its bill field and field number, so all three
        // appear as changed.
        assertTrue(confirm.endsWith("changed: sourcebill, billfield, billfieldnumber"));
        // Cancel on the confirmation returns to editing without output; a later Yes closes the
        // form.
        assertEquals("(nothing shown)", runner.exec("answer Cancel"));
        runner.exec("click btncancel");
        assertEquals("closed", runner.exec("answer Yes"));
    }

    @Test
    void switchingTheFieldWithUnsavedWorkAsksAndDiscardsItOrRestoresTheField() {
        runner.exec("op deleteentry entryentity 0");
        // With a row deleted but not saved, switching to field 2 asks first, because the switch
        // would clear all mappings.
        assertEquals("confirm (OKCancel): 数据未保存，切换条件字段将清除所有映射信息，请确认是否切换？", runner.exec("set dimconfield :=2"));
        runner.exec("answer Cancel");
        // Cancel kept field 1 and its unsaved deletion, so cancelling the form still asks.
        assertTrue(runner.exec("click btncancel").startsWith("confirm"));
        runner.exec("answer Cancel");
        runner.exec("set dimconfield :=2");
        // Yes discards the edit and loads field 2's mapping, row 12.
        assertTrue(runner.exec("answer Yes").contains("[{\"id\":12,\"sourcebill\":\"er_dailyreimbursebill\",\"billfield\":\"费用承担公司\""));
        // After the switch the form counts as unchanged again.
        assertEquals("(nothing shown)", runner.exec("click btncancel"));
        runner.exec("set billfield 公司 0");
        runner.exec("op checksave");
        assertEquals("公司", Store.find("ssc_confield_mapping", 12).getString("billfield"));
        // Row 11 of field 1 keeps its stored number because its deletion was discarded by the
        // switch.
        assertEquals("amount", Store.find("ssc_confield_mapping", 11).getString("billfieldnumber"));
    }
}
