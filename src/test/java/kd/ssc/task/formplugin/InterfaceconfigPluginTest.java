/*
 * Checks the enable and disable toolbar items of InterfaceconfigPlugin on the task_interfaceconfig
 * list. Before each test three rows are loaded and the list is opened. A is enabled and B is
 * disabled, both named image, and C is disabled under credit. Both items act on a single selected
 * row, and enabling refuses a second enabled row of the same interface name.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class InterfaceconfigPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void openList() {
        Store.load("{\"task_interfaceconfig\": ["
                + "{\"id\": 1, \"number\": \"A\", \"enable\": \"1\", \"interfacename\": \"image\"},"
                + "{\"id\": 2, \"number\": \"B\", \"enable\": \"0\", \"interfacename\": \"image\"},"
                + "{\"id\": 3, \"number\": \"C\", \"enable\": \"0\", \"interfacename\": \"credit\"}]}");
        runner.exec("list task_interfaceconfig task_interfaceconfig " + InterfaceconfigPlugin.class.getName());
    }

    /**
     * Reads the stored flag, "1" for enabled and "0" for disabled.
     */
    private String enable(long id) {
        return Store.find("task_interfaceconfig", id).getString("enable");
    }

    @Test
    void disableStoresOnlyTheFlagOfTheSelectedRow() {
        runner.exec("select 1");
        // The output may hold more before the message, so only its end is checked.
        assertTrue(runner.exec("item tbldisable").endsWith("success: 数据已成功禁用。"));
        assertEquals("0", enable(1));
        // Number and interface name keep their values, so disabling writes only the flag.
        assertEquals("A", Store.find("task_interfaceconfig", 1L).getString("number"));
        assertEquals("image", Store.find("task_interfaceconfig", 1L).getString("interfacename"));
    }

    @Test
    void enableStoresTheFlagWhenNoOtherRowOfTheNameIsEnabled() {
        runner.exec("select 3");
        // C is the only credit row, so no other enabled row blocks it.
        assertTrue(runner.exec("item tblenable").endsWith("success: 数据已成功启用。"));
        assertEquals("1", enable(3));
    }

    @Test
    void disableRefusesDisabledOrManyRowsAndIgnoresNone() {
        // With no selection, disabling shows nothing at all, while enabling shows a tip.
        assertEquals("(nothing shown)", runner.exec("item tbldisable"));
        runner.exec("select 1,2");
        assertEquals("tip: 请选择一条数据。", runner.exec("item tbldisable"));
        runner.exec("select 2");
        assertEquals("tip: 数据已禁用。", runner.exec("item tbldisable"));
        // Row 1 stays enabled after the refused attempts.
        assertEquals("1", enable(1));
    }

    @Test
    void enableRefusesNoneManyEnabledOrASecondEnabledRowOfTheName() {
        assertEquals("tip: 请选择要执行的数据。", runner.exec("item tblenable"));
        runner.exec("select 2,3");
        assertEquals("tip: 请选择一条数据。", runner.exec("item tblenable"));
        runner.exec("select 1");
        assertEquals("tip: 数据已开启。", runner.exec("item tblenable"));
        runner.exec("select 2");
        // B shares the name image with enabled row A, so enabling is refused and both disabled
        // rows keep "0".
        assertEquals("tip: image：该类别已存在“已启用”的数据。", runner.exec("item tblenable"));
        assertEquals("0", enable(2));
        assertEquals("0", enable(3));
    }
}
