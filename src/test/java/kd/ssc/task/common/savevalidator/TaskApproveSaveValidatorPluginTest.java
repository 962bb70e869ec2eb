/*
 * Tests the save validator of the approval bill page. The page opens a source bill with the stub
 * approve plugin and the validator; a test then changes an entry and clicks a button, and the
 * shown text is compared. An entry emptied since opening blocks save, submit and submitandnext. An
 * entry that still has rows passes. Only reimbursement bills and forms derived from them are
 * checked.
 */
package kd.ssc.task.common.savevalidator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.ApprovePagePlugin;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskApproveSaveValidatorPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/dispatchorg.json")));
    }

    private void open(String billFormId, long billId) {
        runner.exec("open task_approvebill " + ApprovePagePlugin.class.getName() + "," + TaskApproveSaveValidatorPlugin.class.getName()
                + " billFormId=" + billFormId + " billId:=" + billId);
    }

    @Test
    void anEntryEmptiedSinceTheBillOpenedBlocksSaveAndSubmit() {
        open("er_dailyreimbursebill", 7001);
        // Nothing has changed yet, so the first save passes.
        assertEquals("(nothing shown)", runner.exec("click save"));
        runner.exec("set billpanel/accountentry :=[]");
        String blocked = "error: kd.bos.exception.KDBizException: 单据分录数据行校验失败：“收款信息[accountentry]初始行数：1，当前行数：0；”。";
        assertEquals(blocked, runner.exec("click save"));
        // Submitandnext is blocked by the same check as save.
        assertEquals(blocked, runner.exec("click submitandnext"));
    }

    @Test
    void aShrunkEntryPassesAndOnlyReimbursementBillsOrTheirHeirsAreChecked() {
        open("er_dailyreimbursebill", 7001);
        // The entry keeps one row, so submit passes.
        runner.exec("set billpanel/expenseentryentity :=[{\"amount\":99}]");
        assertEquals("(nothing shown)", runner.exec("click submit"));
        // The _ext form is checked like its base reimbursement bill.
        open("er_dailyreimbursebill_ext", 7002);
        runner.exec("set billpanel/expenseentryentity :=[]");
        assertEquals("error: kd.bos.exception.KDBizException: 单据分录数据行校验失败：“费用明细[expenseentryentity]初始行数：1，当前行数：0；”。",
                runner.exec("click submit"));
        // An ap bill is not checked, even when its entry is emptied.
        open("ap_finapbill", 7003);
        runner.exec("set billpanel/detailentry :=[]");
        assertEquals("(nothing shown)", runner.exec("click save"));
    }
}
