/*
 * Loads two exception records created a day apart and opens them in a list under the plugin being
 * tested. It then checks the stack-view toolbar item and the row order. The item needs exactly one
 * selected row: with none or with two it shows a tip, and with one it opens a detail form carrying
 * that row's stack text.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class RecordExceptionListPluginTest {
    private final Runner runner = new Runner();
    private String opened;

    @BeforeEach
    void openList() {
        Store.load("""
                {"task_recordexcept": [{"id": 1, "createtime": "2024-05-06 10:00:00", "exceptstack_tag": "NullPointerException at A"},
                  {"id": 2, "createtime": "2024-05-07 10:00:00", "exceptstack_tag": "other"}]}
                """);
        // Keeps the list's opening output so the ordering test can inspect it.
        opened = runner.exec("list task_recordexcept task_recordexcept " + RecordExceptionListPlugin.class.getName());
    }

    @Test
    void viewStackOpensTheDetailDialogWithTheExceptionText() {
        runner.exec("select 1");
        assertEquals("form opened: task_showdetail {\"title\":\"异常堆栈\",\"content\":\"NullPointerException at A\"}",
                runner.exec("item tblviewstack"));
    }

    @Test
    void viewStackNeedsOneSelectedRow() {
        assertEquals("tip: 请选择要执行的数据。", runner.exec("item tblviewstack"));
        runner.exec("select 1,2");
        assertEquals("tip: 请选择一条数据。", runner.exec("item tblviewstack"));
    }

    @Test
    void theNewestExceptionComesFirst() {
        // Record 2 was created a day after record 1, so newest-first order puts its id earlier in
        // the text; opened is passed as the failure message.
        assertTrue(opened.indexOf("\"id\":2") < opened.indexOf("\"id\":1"), opened);
    }
}
