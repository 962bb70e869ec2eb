/*
 * Tests the list behaviour that PendingListPlugin brings to the task_pendingreason list. Editing
 * needs exactly one selected row. Deleting acts on the selected rows only after the confirm's Yes,
 * then clears the selection and reloads the list. Each test starts from two inline rows.
 */
package kd.ssc.task.formplugin.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;
import kd.ssc.task.formplugin.PendingListPlugin;

class TaskAbstractListPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void openList() {
        Store.load("{\"task_pendingreason\": [{\"id\": 1, \"number\": \"P1\"}, {\"id\": 2, \"number\": \"P2\"}]}");
        runner.exec("list task_pendingreason task_pendingreason " + PendingListPlugin.class.getName());
    }

    @Test
    void editNeedsExactlyOneSelectedRow() {
        // Zero selected rows and two selected rows give the same tip.
        assertEquals("tip: 请选择一条数据。", runner.exec("click btnmodify"));
        runner.exec("select 1,2");
        assertEquals("tip: 请选择一条数据。", runner.exec("click btnmodify"));
    }

    @Test
    void deleteWithNoSelectionDeletesNothing() {
        runner.exec("click btn_del");
        // Answering Yes with nothing selected shows a tip, and both stored rows remain.
        assertEquals("tip: 请选择要执行的数据。", runner.exec("answer Yes"));
        assertEquals(2, Store.select("task_pendingreason", null).size());
    }

    @Test
    void deleteRemovesEverySelectedRowAndReloads() {
        runner.exec("select 1,2");
        runner.exec("click btn_del");
        // After the delete the selection is cleared and the reloaded list has no rows.
        assertEquals("selected: none\nsuccess: 删除成功。\nrows of task_pendingreason:\n", runner.exec("answer Yes"));
        assertEquals(0, Store.select("task_pendingreason", null).size());
    }
}
