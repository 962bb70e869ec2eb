/*
 * Tests the duty management page. A tree of permitted sharing centres sits on the left, and the
 * focused centre's ssc_dutymanage form is shown in settingspanel, with its sscId, parentId and,
 * when the user has a permission row, canEdit. The tests cover lazy loading of child nodes, the
 * confirm before unsaved edits are dropped, refresh and save of the embedded page, and search.
 * Every test reloads DATA, so the permission and duty rows start the same each time.
 */
package kd.ssc.task.formplugin.duty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class DutyManageTreePluginTest {
    /**
     * Package-visible so that OrgF7ExtPluginTest loads the same file.
     */
    static final String DATA = "examples/creditduty.json";
    private static final String OPEN = "open ssc_dutymanageview " + DutyManageTreePlugin.class.getName();
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of(DATA)));
    }

    @Test
    void openShowsThePermittedTreeAndTheDutyPageOfTheFirstPermittedCentre() {
        String shown = runner.exec(OPEN);
        // The first permitted centre, 100, is focused and its record 500 is shown, editable, with
        // parent 1.
        assertTrue(shown.startsWith("tree: 集团(1)[华东共享中心(100), 华南共享中心(101)]\nfocused: 100\n"
                + "form shown in settingspanel: ssc_dutymanage {\"sscId\":100,\"canEdit\":\"true\",\"parentId\":\"1\"}\n"
                + "view: {\"id\":500,"), shown);
        // Removing every permission row drops canEdit from the parameters and hides the save
        // button.
        Store.delete("perm_userperm", null);
        shown = runner.exec(OPEN);
        assertTrue(shown.contains("hidden: btnsave") && shown.contains("ssc_dutymanage {\"sscId\":100,\"parentId\":\"1\"}"), shown);
    }

    @Test
    void nodeClickLoadsItsChildrenAndSwitchesTheDutyPage() {
        runner.exec(OPEN);
        String shown = runner.exec("node 101");
        // Clicking 101 loads its child 1011 into the tree, expands the node, closes the previous
        // page and shows record 501.
        assertTrue(shown.startsWith("tree node: 华南共享中心(101)[深圳共享分中心(1011)]\nexpanded: 101\nclient action: closeWindow"), shown);
        assertTrue(shown.endsWith("view: {\"id\":501,\"sscorg\":101,\"sscbusinesstype\":\"3\",\"dutyscope\":[{\"fbasedataid\":203}]}"));
        // Clicking the already-focused node again produces no output.
        assertEquals("(nothing shown)", runner.exec("node 101"));
    }

    @Test
    void unsavedChangesAreConfirmedBeforeSwitchingOrClosing() {
        runner.exec(OPEN);
        runner.exec("set settingspanel/sscbusinesstype 2");
        // An edit in the embedded page makes switching nodes ask first, with Yes to switch and
        // Cancel to go back and save.
        assertTrue(runner.exec("node 101").endsWith("confirm (OKCancel): 检测到您有更改内容，是否不保存直接切换？若不保存，将丢失这些更改。"
                + " [Yes: 直接切换, Cancel: 返回保存]"));
        // Cancel keeps the edit and refocuses the old centre, 100.
        assertEquals("focused: 100", runner.exec("answer Cancel"));
        runner.exec("node 101");
        assertTrue(runner.exec("answer Yes").contains("ssc_dutymanage {\"sscId\":101,"));
        runner.exec("set settingspanel/sscbusinesstype 2");
        // Closing with unsaved edits asks the same kind of question; with no edits (last lines)
        // the page closes straight away.
        assertTrue(runner.exec("close").startsWith("confirm (OKCancel): 检测到您有更改内容，是否不保存直接退出？"));
        assertEquals("closed", runner.exec("answer Yes"));
        runner.exec(OPEN);
        assertEquals("closed", runner.exec("close"));
    }

    @Test
    void refreshReloadsAndSaveStoresTheDutyPageLockingAnHrCentresType() {
        runner.exec(OPEN);
        runner.exec("set settingspanel/sscbusinesstype 2");
        // Refresh reloads record 500 from Store, discarding the unsaved value 2.
        assertTrue(runner.exec("item btnrefresh").contains("\"sscbusinesstype\":\"1\""));
        runner.exec("set settingspanel/sscbusinesstype 2");
        assertEquals("success: 保存成功。", runner.exec("op save"));
        assertEquals("2", Store.find("ssc_dutymanage", 500).getString("sscbusinesstype"));
        // Saving writes to ssc_dutymanage only; the tree form's own entity stays empty.
        assertTrue(Store.select("ssc_dutymanageview", null).isEmpty());
        runner.exec("node 101");
        runner.exec("set settingspanel/sscbusinesstype 3");
        runner.exec("set settingspanel/name 华南");
        // After centre 101's record is saved with type 3, the business type field is disabled.
        assertEquals("success: 保存成功。\ndisabled: sscbusinesstype", runner.exec("op save"));
        assertEquals("华南", Store.find("ssc_dutymanage", 501).getString("name"));
        // A save clears the pending changes, so the next switch asks nothing.
        assertFalse(runner.exec("node 100").contains("confirm"));
    }

    @Test
    void aCentresFirstDutyRecordKeepsItsCentre() {
        runner.exec(OPEN);
        runner.exec("node 101");
        runner.exec("node 1011");
        runner.exec("set settingspanel/name 深圳职责");
        runner.exec("op save");
        runner.exec("node 101");
        // Centre 1011 had no record, so the save creates record 1018; reopening shows it with
        // sscorg 1011 kept.
        assertTrue(runner.exec("node 1011").endsWith("view: {\"sscorg\":1011,\"name\":\"深圳职责\",\"id\":1018}"));
    }

    @Test
    void searchFocusesTheFoundOrgAndShowsItsDutyPage() {
        runner.exec(OPEN);
        String shown = runner.exec("search searchap 深圳");
        // The search result's path is loaded into the tree and the found org 1011 is focused.
        assertTrue(shown.startsWith("tree node: 集团(1)[华东共享中心(100), 华南共享中心(101)[深圳共享分中心(1011)]]\nfocused: 1011\n"), shown);
        assertTrue(shown.contains("ssc_dutymanage {\"sscId\":1011,\"canEdit\":\"true\",\"parentId\":\"101\"}\nview: {\"sscorg\":1011}"));
        // A blank search does nothing.
        assertEquals("(nothing shown)", runner.exec("search searchap  "));
        // A search with no match opens no duty page.
        assertFalse(runner.exec("search searchap 不存在").contains("form shown"));
    }
}
