/*
 * Opens task subject 60 for the trip reimbursement bill. It checks that the subject number is
 * built from the rows' texts and field captions, and that OK saves the subject and returns it to
 * the parent. Without a source bill the form opens in view status with an error, and OK on an
 * empty subject shows nothing.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskSubjectEditPluginTest {
    private static final String OPEN = "open task_tasksubject " + TaskSubjectEditPlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        EditFormsExample.load();
    }

    @Test
    void theSubjectIsBuiltFromTheRowsWithTheFieldCaptionsAndOkSavesAndReturnsIt() {
        String opened = runner.exec(OPEN + " pk=60 entryNumber=er_tripreimbursebill");
        assertTrue(opened.contains("\"pretext\":{\"en_US\":\"Trip\",\"zh_CN\":\"Trip\"}"), opened);
        // The bill-field combo lists each field number with its caption, in this order.
        assertTrue(opened.startsWith("items of billfield: amount 金额, company.number 公司, urgency 紧急程度"), opened);
        runner.exec("op newentry entryentity");
        runner.exec("set billfield company.number 1");
        runner.exec("set posttext 报销 1");
        // The expected number is the existing text "Trip金额元-" followed by the new row's caption 公司
        // and its post text 报销.
        assertTrue(runner.exec("click ok").endsWith("returned to parent: {\"number\":\"Trip金额元-公司报销\",\"id\":\"60\"}\nclosed"));
        // Deleting row 0 leaves only the company row, so the stored remark becomes 公司报销.
        runner.exec("op deleteentry entryentity 0");
        runner.exec("click ok");
        assertEquals("公司报销", Store.find("task_tasksubject", 60).getString("remark"));
    }

    @Test
    void withoutSourceBillTheFormIsReadOnlyAndOkOfAnEmptySubjectDoesNothing() {
        assertTrue(runner.exec(OPEN).startsWith("error notification: 未绑定来源单据\nstatus: VIEW"));
        assertEquals("(nothing shown)", runner.exec("click ok"));
    }
}
