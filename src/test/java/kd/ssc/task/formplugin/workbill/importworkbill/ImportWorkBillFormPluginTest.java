/*
 * Tests the work bill package import form against the store loaded from examples/workbill.json,
 * opened for user org 100001. Each import uploads a file and clicks OK, which asks for
 * confirmation before overwriting. Answering Yes writes the bills and returns the per-file errors
 * to the parent before closing; answering No leaves the store as it was.
 */
package kd.ssc.task.formplugin.workbill.importworkbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ImportWorkBillFormPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void open() throws Exception {
        Store.load(Files.readString(Path.of("examples/workbill.json")));
        assertTrue(runner.exec("open ssc_wb_import_form " + ImportWorkBillFormPlugin.class.getName() + " userOrgId=100001")
                .startsWith("disabled: btnok"));
    }

    /**
     * Takes the first ssc_workbill row whose number matches; the tests call it only for numbers
     * known to exist.
     */
    private static DynamicObject bill(String number) {
        return Store.select("ssc_workbill", new QFilter[] {new QFilter("number", "=", number)}).get(0);
    }

    /**
     * Every import passes through the overwrite confirmation, so this helper checks that the
     * confirmation appears and returns the output of answering Yes.
     */
    private String importFile(String file) {
        runner.exec("upload attachmentpanelap " + file);
        assertTrue(runner.exec("click btnok").startsWith("confirm (YesNo): 本次操作会覆盖已有的工单结构"));
        return runner.exec("answer Yes");
    }

    @Test
    void yesImportsThePackageOverTheBillOfTheSameNumberAndReturnsTheErrors() {
        assertEquals("returned to parent: [\"文件WB003.json缺少工单编码。\",\"文件readme.json不是有效的工单文件。\"]\nclosed",
                importFile("examples/workbill-package.zip"));
        // Two bills remain: WB001 overwritten and WB002 added. The two broken files in the package
        // add nothing.
        assertEquals(2, Store.select("ssc_workbill", null).size());
        DynamicObject overwritten = bill("WB001");
        // WB001 keeps primary key 1 and create org 100000, so it is overwritten in place rather
        // than added as a new row. Its field entries are replaced in the package's order.
        assertEquals(1L, overwritten.getPkValue());
        assertEquals("费用报销咨询", overwritten.getString("name"));
        assertEquals(100000L, overwritten.getLong("createorg"));
        assertEquals("applyamount,remark", overwritten.getDynamicObjectCollection("fieldentry").get(0).getString("fieldnumber")
                + "," + overwritten.getDynamicObjectCollection("fieldentry").get(1).getString("fieldnumber"));
        // The new bill takes the opening user's org 100001 as create org.
        assertEquals(100001L, bill("WB002").getLong("createorg"));
    }

    @Test
    void noImportsNothing() {
        runner.exec("upload attachmentpanelap examples/workbill-package.zip");
        runner.exec("click btnok");
        // Answering No runs no import and shows nothing, so the old name is still stored.
        assertEquals("(nothing shown)", runner.exec("answer No"));
        assertEquals("费用报销咨询（旧）", bill("WB001").getString("name"));
    }

    @Test
    void aFileWithoutWorkBillsIsReported() {
        assertEquals("returned to parent: [\"工单模板包中没有工单。\"]\nclosed", importFile("examples/workbill.json"));
        // A single JSON file is read as a package with no bills, and the store keeps its one bill.
        assertEquals(1, Store.select("ssc_workbill", null).size());
    }
}
