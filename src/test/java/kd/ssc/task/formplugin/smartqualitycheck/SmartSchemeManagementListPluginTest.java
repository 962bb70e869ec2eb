/*
 * Tests the list of quality sample libraries, where each sharing centre's smart scheme is shown
 * above that centre's libraries. Most tests do not use the Runner. open() builds the ListView on a
 * shared Page, and the tests then call the plugin's handlers, the view's operations and its
 * controls directly. Each helper returns and clears page.shown, so an assertion sees only the
 * output of the steps since the previous read. The page cache holds the chosen centre under "ssc"
 * and the state filter under "stateFilter".
 */
package kd.ssc.task.formplugin.smartqualitycheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Page;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

/**
 * The list's open is refused by the licence check of preOpenForm; its other jobs are driven from the handlers
 * the host calls after it.
 */
class SmartSchemeManagementListPluginTest {
    /**
     * The Runner command, used only to check that opening is refused.
     */
    private static final String LIST = "list task_smartcheckschemelist task_qualitysamplelibrary " + SmartSchemeManagementListPlugin.class.getName();
    /**
     * Gathers what the view shows, the selected rows, the last confirm and the forms opened as
     * children.
     */
    private final Page page = new Page();
    private ListView view;
    private SmartSchemeManagementListPlugin plugin;

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/smartscheme.json")));
    }

    /** The list past preOpenForm, as the host goes on: initialize, the filter panel, the binding, the rows. */
    private String open() {
        // Only the form id is set; the view is built on task_qualitysamplelibrary, the entity
        // whose rows the list shows.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("task_smartcheckschemelist");
        view = new ListView("task_qualitysamplelibrary", parameter, page);
        plugin = new SmartSchemeManagementListPlugin();
        // The plugin gets the view before fireOpen so that its handlers can reach the view when
        // the open events run.
        plugin.setView(view);
        page.plugins.add(plugin);
        view.fireOpen();
        return shown();
    }

    private String shown() {
        // Joins the lines shown so far and clears them, so the next call starts empty.
        String text = String.join("\n", page.shown);
        page.shown.clear();
        return text;
    }

    private String select(long... ids) {
        // Replaces the current selection rather than adding to it. Output pending from earlier
        // steps is returned and cleared here, so the next operation's output is read alone.
        page.selectedRows.clear();
        for (long id : ids) {
            page.selectedRows.add(new ListSelectedRow(id));
        }
        return shown();
    }

    private String answerYes() {
        // Answers the most recent confirm with Yes, matched by that confirm's callback id.
        plugin.confirmCallBack(new MessageBoxClosedEvent(view, page.confirm.getCallBackId(), MessageBoxResult.Yes));
        return shown();
    }

    /** Searches with a value of the field, or with none: the field cleared. */
    private String search(String field, String... value) {
        // Map.of refuses null values, so a cleared field is sent as an empty string.
        view.search(Map.of(field, value.length == 0 ? "" : value[0]));
        return shown();
    }

    @Test
    void openIsRefusedByTheLicenceAndWithoutAPermittedCentre() {
        assertEquals("not opened: 没有该功能的许可，请联系管理员购买。", new Runner().exec(LIST));
        Store.user().put("permOrgs", List.of());
        // With no permitted centre the menu-permission refusal appears instead of the licence one,
        // so the centre check comes first.
        assertEquals("not opened: 无当前菜单权限。", new Runner().exec(LIST));
    }

    @Test
    void opensOnTheFirstCentreWithItsSchemeAndTheRates() {
        String shown = open();
        // The view opens on centre 100001 with its scheme's sampling method, mode, status and
        // bills rendered as text.
        assertTrue(shown.contains("samplingmethod: 按固定数量抽检\nexecutemode: 每月\nstatus: 可用\ntaskbill: 费用报销单;借款单\n"), shown);
        // Only that centre's libraries, 50 and 51, are listed.
        assertTrue(shown.contains("\"id\":50,") && shown.contains("\"id\":51,") && !shown.contains("\"id\":52,"), shown);
        assertTrue(shown.contains("\"cmplrate\":\"67%\",\"reformrate\":\"33%\",\"description\":\"整改率过高，建议进行二次抽检\""), shown);
        // A library with no figures shows "--" for both rates and an empty description.
        assertTrue(shown.contains("\"cmplrate\":\"--\",\"reformrate\":\"--\",\"description\":\"\""), shown);
        assertEquals("100001", view.getPageCache().get("ssc"));
    }

    @Test
    void searchSwitchesTheCentreAndKeepsTheStateFilterUntilCleared() {
        open();
        String shown = search("smartcheckscheme.ssccenter.id", "100002");
        // Searching another centre switches both the scheme header and the library rows.
        assertTrue(shown.startsWith("samplingmethod: 按比例抽检\nexecutemode: 每年\nstatus: 可用\ntaskbill: 费用报销单\n"), shown);
        assertTrue(shown.contains("\"id\":52,") && !shown.contains("\"id\":50,"), shown);
        search("smartcheckscheme.ssccenter.id", "100001");
        shown = search("state", "1");
        assertTrue(shown.contains("\"id\":51,") && !shown.contains("\"id\":50,"), shown);
        shown = search("state");
        // Searching state with an empty value drops the earlier state filter.
        assertTrue(shown.contains("\"id\":50,") && shown.contains("\"id\":51,"), shown);
        search("state", "1");
        plugin.click(new SearchClickEvent(view, Map.of("FieldName", List.of("smartcheckscheme.ssccenter.id", "state"),
                "Value", List.of("100001", "")), List.of()));
        // A search click whose state value is empty removes stateFilter from the page cache.
        assertNull(view.getPageCache().get("stateFilter"));
    }

    @Test
    void editOpensTheUnusedSchemeElseANewOneAndRefreshesOnClose() {
        open();
        view.invokeOperation("edit");
        // Scheme 1 is not yet referenced by a library, so edit opens it, passing the centre as
        // ssc.
        assertEquals("form opened: task_smartcheckscheme pk=1 {\"ssc\":\"100001\"}", shown());
        Store.find("task_qualitysamplelibrary", 51).set("smartcheckscheme", 1L);
        view.invokeOperation("edit");
        // Once library 51 refers to scheme 1, edit opens a new scheme instead.
        assertEquals("form opened: task_smartcheckscheme {\"ssc\":\"100001\"}", shown());
        plugin.closedCallBack(new ClosedCallBackEvent(view, "refreshscheme", null));
        // The "refreshscheme" close callback reloads the header.
        assertTrue(shown().startsWith("samplingmethod: 按固定数量抽检"));
    }

    @Test
    void schemeDetailOpensTheSchemeOfOneSelectedLibrary() {
        open();
        view.invokeOperation("schemedetail");
        assertEquals("tip: 请选择您要查看的一条数据。", shown());
        select(50, 51);
        view.invokeOperation("schemedetail");
        assertEquals("tip: 每次只能查看一个质检方案。", shown());
        select(50);
        view.invokeOperation("schemedetail");
        // Library 50's scheme is scheme 2, and it opens in the setting form.
        assertEquals("form opened: task_smartscheme_setting {\"smartcheckscheme\":\"2\"}", shown());
    }

    @Test
    void reimplementRunsTheSchemeOfTheSelectedLibraryAfterTheConfirm() {
        open();
        view.invokeOperation("reimplement");
        assertEquals("tip: 请选择您要执行的一条数据。", shown());
        select(50);
        view.invokeOperation("reimplement");
        assertEquals("confirm (OKCancel): 立即执行将产生质检任务，确认执行吗？", shown());
        // After Yes, library 50's scheme runs and reports one new quality task.
        assertTrue(answerYes().startsWith("message: 智能方案已经执行结束，共生成1条质检任务。\n"));
        List<DynamicObject> made = Store.select("task_task", new QFilter[]{new QFilter("sourcetaskid", "=", 301)});
        assertEquals(1, made.size());
        // The task made from source task 301 is stored with state 10.
        assertEquals("10", made.get(0).getString("state"));
    }

    @Test
    void implementRunsTheCentreSchemeAndShowsTheNewLibrary() {
        open();
        view.invokeOperation("implement");
        assertEquals("confirm (OKCancel): 立即执行将产生质检任务，确认执行吗？", shown());
        String shown = answerYes();
        // The implement button is disabled while the run lasts, and three tasks are made.
        assertTrue(shown.startsWith("disabled: implement_btn\nmessage: 智能方案已经执行结束，共生成3条质检任务。\n"), shown);
        // A new library for scheme 1 with state 0 and the current user as creator is listed, and
        // the button is enabled again.
        assertTrue(shown.contains("\"smartcheckscheme\":1,\"state\":\"0\",\"creator\":1001,") && shown.endsWith("enabled: implement_btn"), shown);
        // Three new tasks are added to the single task_task row already stored, giving four.
        assertEquals(4, Store.select("task_task", null).size());
    }

    @Test
    void implementNeedsAnEnabledSchemeAndShowsAFailedRun() {
        Store.find("task_smartcheckscheme", 3).set("enable", "0");
        open();
        search("smartcheckscheme.ssccenter.id", "100002");
        view.invokeOperation("implement");
        // Centre 100002's only scheme is disabled, so implement asks for the scheme to be edited
        // first.
        assertEquals("tip: 请先编辑智能质检方案。", shown());
        search("smartcheckscheme.ssccenter.id", "100001");
        Store.find("task_smartcheckscheme", 1).set("samplingmethod", "x");
        view.invokeOperation("implement");
        // Discards the confirm text so that answerYes returns only the run's output.
        shown();
        // A sampling method of "x" fails the run with Java's number-parsing message, and the
        // button is enabled again even on failure.
        assertEquals("disabled: implement_btn\nerror notification: 智能方案执行失败：For input string: \"x\"\nenabled: implement_btn", answerYes());
    }

    @Test
    void algorithmDetailOpensTheReport() {
        open();
        view.getControl("algorithmdetail").click();
        assertEquals("form opened: task_smartschemealgorithm {}", shown());
    }

    @Test
    void numberLinkOpensTheQualityTasksOfTheSelectedLibrary() {
        open();
        BillList list = view.getControl("billlistap");
        // Without a selected library the link gives a tip.
        list.hyperLinkClick("number", 0);
        assertEquals("tip: 请选择您要打开的一条数据。", shown());
        select(50);
        list.hyperLinkClick("number", 1);
        // A click on a row other than the selected library's row shows nothing.
        assertEquals("", shown());
        list.hyperLinkClick("number", 0);
        assertTrue(shown().startsWith("list opened: task_task\n"));
        String opened = opened();
        assertTrue(opened.startsWith("task_doqualitymanagement \"质检任务管理\" "), opened);
        // Library 50's tasks open in the quality management list on task_task with pool type 1,
        // its centre and the smart flag.
        assertTrue(opened.contains("\"sampleLibid\":\"50\"") && opened.contains("\"billformid\":\"task_task\"")
                && opened.contains("\"qualitysscid\":[100001]") && opened.contains("\"pooltype\":[\"1\"]") && opened.contains("\"issmart\":\"1\""), opened);
        select(51);
        list.hyperLinkClick("number", 1);
        opened = opened();
        // Library 51 opens task_taskhistory with pool type 2.
        assertTrue(opened.contains("\"billformid\":\"task_taskhistory\"") && opened.contains("\"pooltype\":[\"2\"]"), opened);
    }

    /** The form of the list opened last, its caption and its custom parameters. */
    private String opened() {
        // The child form opened last is taken from the end of page.children.
        FormShowParameter parameter = page.children.get(page.children.size() - 1);
        return parameter.getFormId() + " \"" + parameter.getCaption() + "\" " + JSON.toJSONString(parameter.getCustomParams());
    }
}
