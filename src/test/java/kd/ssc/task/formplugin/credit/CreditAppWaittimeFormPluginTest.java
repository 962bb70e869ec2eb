/*
 * Tests the form that keeps, per sharing centre, rows giving a credit level and a set of bill
 * types a wait time in the pending-assignment state. A form is opened with sscid and loads that
 * centre's rows; set, select and op commands then edit the rows, save them, or toggle them. The
 * tests check the outcome in Store, through stored() for the records and lastLog() for the
 * operation log. examples/creditduty.json is reloaded before each test, so each test starts from
 * the same rows 21, 22 and 23.
 */
package kd.ssc.task.formplugin.credit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class CreditAppWaittimeFormPluginTest {
    /**
     * Opens the form with this plugin; callers append " sscid=…" to pick the centre.
     */
    private static final String OPEN = "open task_creditappwaittime_edit " + CreditAppWaittimeFormPlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/creditduty.json")));
    }

    private static String stored(long id) {
        // Serialises the stored record so that tests can match runs of its fields in stored order.
        return Store.json(Store.find("task_creditappwaittime", id)).toJSONString();
    }

    private static DynamicObject lastLog() {
        // Takes the last element of the operation-log list; if no log rows exist, get(-1) throws
        // IndexOutOfBoundsException.
        return Store.select("bos_operationlog", null).get(Store.select("bos_operationlog", null).size() - 1);
    }

    @Test
    void openShowsTheRulesOfTheCentreByLevelAndWaitTime() {
        String shown = runner.exec(OPEN + " sscid=100");
        // Centre 100's rows appear as id 22 (level 2, 30 minutes) followed by id 21.
        assertTrue(shown.contains("view: {\"useorg\":\"100\",\"entryentity\":[{\"id\":22,\"creditlevel\":2,\"billtype\":[{\"fbasedataid\":12}]"
                + ",\"waittime\":30,\"timeunit\":\"m\",\"enable\":\"1\"},{\"id\":21,"), shown);
        // Row 23 is absent because it belongs to centre 101, per stored(23) in the save test.
        assertFalse(shown.contains("\"id\":23"));
        // With no sscid the form cannot resolve a centre and shows an error notification instead
        // of rows.
        assertTrue(runner.exec(OPEN).startsWith("error notification: 获取共享中心异常，请联系管理员。"));
    }

    @Test
    void billTypeLookupShowsTheCentresEnabledBillsWithCreditArgumentAndQuickAddGetsTheCentre() {
        runner.exec(OPEN + " sscid=100");
        String shown = runner.exec("f7 billtype");
        assertTrue(shown.contains("\"id\":11") && shown.contains("\"id\":12"), shown);
        // Bill types 13 to 15 are left out of the lookup, while 11 and 12 are offered.
        assertFalse(shown.contains("\"id\":13") || shown.contains("\"id\":14") || shown.contains("\"id\":15"));
        assertTrue(runner.exec("f7 creditlevel").contains("\"id\":2"));
        // The quick-add entry of the lookup opens the bill type form with the current centre as
        // useorg.
        assertEquals("form opened: task_billtype {\"useorg\":\"100\"}", runner.exec("f7 billtype new"));
    }

    @Test
    void saveReplacesTheCentresRowsAndLogs() {
        runner.exec(OPEN + " sscid=100");
        // Row index 0 is record 22.
        runner.exec("set waittime :=45 0");
        runner.exec("set billtype :=[11,13] 0");
        assertEquals("success: 保存成功。", runner.exec("op donothing_save"));
        // Record 22 is stored with the centre as createorg, status C and the edited wait time and
        // bill types.
        assertTrue(stored(22).contains("\"createorg\":100,\"status\":\"C\",\"enable\":\"1\",\"waittime\":45,\"timeunit\":\"m\","
                + "\"creditlevel\":2,\"billtype\":[{\"fbasedataid\":11},{\"fbasedataid\":13}]"), stored(22));
        // Record 21 keeps its values and record 23 of the other centre survives the save.
        assertTrue(stored(21).contains("\"waittime\":2"));
        assertTrue(stored(23).startsWith("{\"id\":23,\"createorg\":101"));
        assertEquals("save", lastLog().getString("opkey"));
        assertEquals("task_creditappwaittime_l", lastLog().getString("bizobj"));
    }

    /** A validator of the server's save operation that refuses every row. */
    static class RefusingValidator extends AbstractValidator {
        @Override
        public void validate() {
            // One Error message on the first data entity is enough to fail the save; the resulting
            // tip is keyed by that entity's id, 22.
            addMessage(dataEntities[0], "refused", ErrorLevel.Error);
        }
    }

    @Test
    void aSaveRefusedByTheServerKeepsTheStoredRows() throws IOException {
        // Reloads the data with the validator registered for the save of task_creditappwaittime.
        // The text is spliced in right after the literal "schema": {, so the JSON file must
        // contain exactly that text.
        Store.load(Files.readString(Path.of("examples/creditduty.json")).replace("\"schema\": {",
                "\"schema\": {\"task_creditappwaittime\": {\"validators\": {\"save\": [\"" + RefusingValidator.class.getName() + "\"]}}, "));
        runner.exec(OPEN + " sscid=100");
        runner.exec("set waittime :=45 0");
        assertEquals("tip: 22: refused", runner.exec("op donothing_save"));
        // After the refusal the stored rows still hold their old wait times: the unsaved 45 is not
        // written.
        assertTrue(stored(22).contains("\"waittime\":30"));
        assertTrue(stored(21).contains("\"waittime\":2"));
    }

    @Test
    void saveRefusesEmptyFieldsAndBillsRepeatedWithinALevel() {
        runner.exec(OPEN + " sscid=100");
        runner.exec("set creditlevel :=null 0");
        runner.exec("set billtype :=[] 0");
        runner.exec("set waittime :=0 0");
        // A wait time of 0 counts as empty. Each missing value gets its own message, row numbers
        // start at 1, and the messages are joined by a full-width semicolon.
        assertEquals("tip: 第1行信用等级不允许为空；第1行业务单据不允许为空；第1行待分配状态停留时间不允许为空", runner.exec("op donothing_save"));
        runner.exec("set creditlevel :=1 0");
        runner.exec("set billtype :=[12,11] 0");
        runner.exec("set waittime :=3 0");
        // Row 1 now has level 1 and bill 11, which row 2 (record 21) already has at level 1, so
        // both rows are reported as repeating a bill.
        assertEquals("tip: 第1,2行业务单据不能重复设置", runner.exec("op donothing_save"));
        assertTrue(stored(22).contains("\"waittime\":30"));
        // A refused save writes neither the rows nor an operation log.
        assertTrue(Store.select("bos_operationlog", null).isEmpty());
    }

    @Test
    void disableAndEnableStoreOnlyTheFlagOfSelectedRowsThatChange() {
        runner.exec(OPEN + " sscid=100");
        // Disable with nothing selected only shows a tip.
        assertEquals("tip: 请选择要执行的数据。", runner.exec("op donothing_disable"));
        runner.exec("select 1");
        assertTrue(runner.exec("op donothing_disable").endsWith("success: 禁用成功。"));
        // Disabling stores just the enable flag of record 21. No status field is added, unlike
        // record 22 after a full save.
        assertEquals("{\"id\":21,\"createorg\":100,\"creditlevel\":1,\"billtype\":[{\"fbasedataid\":11}],\"waittime\":2,"
                + "\"timeunit\":\"h\",\"enable\":\"0\"}", stored(21));
        assertEquals("disable", lastLog().getString("opkey"));
        // A row already in the target state is reported instead of being saved again.
        assertEquals("tip: 数据已禁用。", runner.exec("op donothing_disable"));
        runner.exec("select 0");
        assertEquals("tip: 数据已启用。", runner.exec("op donothing_enable"));
        runner.exec("select 0,1");
        // Of rows 0 and 1 only row 1 changes, and that is enough for the success message.
        assertTrue(runner.exec("op donothing_enable").endsWith("success: 启用成功。"));
        assertTrue(stored(21).contains("\"enable\":\"1\""));
        runner.exec("op newentry entryentity");
        runner.exec("set creditlevel :=1 2");
        runner.exec("set billtype :=[13] 2");
        runner.exec("set waittime :=10 2");
        runner.exec("set enable 1 2");
        runner.exec("op donothing_save");
        runner.exec("select 2");
        runner.exec("op donothing_disable");
        // The new row has no known id, so it is found by its wait time of 10 and must be stored as
        // disabled.
        assertTrue(Store.select("task_creditappwaittime", null).stream().anyMatch(row -> row.getLong("waittime") == 10 && "0".equals(row.getString("enable"))));
    }
}
