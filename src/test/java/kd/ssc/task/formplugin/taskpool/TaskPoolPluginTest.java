/*
 * Tests the task pool page. A tree of task classes shows task counts for the chosen centre, and a
 * task list changes its plugin, state options and lookups with the focused node, the tab, the
 * centre and the task-type filter. The raw text of examples/taskpool.json is kept in data so that
 * tests can reload a string-edited copy, for example with other permitted centres, another centre
 * type or history moved to another centre. The rows() helper reads the ids of the list shown last
 * from each command's output.
 */
package kd.ssc.task.formplugin.taskpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskPoolPluginTest {
    private static final String OPEN = "open task_dytaskpool " + TaskPoolPlugin.class.getName();
    /**
     * The id of the tree's root node.
     */
    private static final String ROOT = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private final Runner runner = new Runner();
    private String data;

    @BeforeEach
    void load() throws IOException {
        data = Files.readString(Path.of("examples/taskpool.json"));
        Store.load(data);
    }

    /** The ids of the rows the list (or lookup) showed last. */
    private static List<Long> rows(String shown) {
        List<Long> ids = new ArrayList<>();
        // Finds the last start of a list or lookup among the three markers, using lastIndexOf. A
        // marker that is missing gives -1, and if none is present substring(-1) throws
        // StringIndexOutOfBoundsException.
        int last = Stream.of("rows of ", "list opened in ", "lookup list of ").mapToInt(shown::lastIndexOf).max().getAsInt();
        // Multiline mode lets ^ match each row line; for example, "rows of
        // x:\n{"id":1,…}\n{"id":2,…}" yields [1, 2] in the order shown.
        Matcher row = Pattern.compile("(?m)^\\{\"id\":(\\d+),").matcher(shown.substring(last));
        while (row.find()) {
            ids.add(Long.valueOf(row.group(1)));
        }
        return ids;
    }

    @Test
    void openShowsTheTreeWithCountsAndTheShareList() {
        String shown = runner.exec(OPEN);
        // Counts are shown in full-width parentheses. A class with no tasks, such as 付款单(305),
        // gets no count.
        assertTrue(shown.contains("全部（7）(" + ROOT + ")[质检任务（1）(10001), 共享任务（6）(10002)[费用类（4）(501)[差旅（3）(502)["), shown);
        assertTrue(shown.contains("差旅报销单（2）(302)[复核（1）(3022), 审核（1）(3021)]], 费用报销单（1）(301), 付款单(305)], 借款单（2）(304)]]"), shown);
        assertTrue(shown.contains("visible: tk_mytask_pass"));
        // a bill type of the centre uses images
        assertTrue(shown.contains("state [1 待处理, 2 已暂挂, 4 影像重传, 3 待扫描],"), shown);
        // The share list starts with these six tasks.
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 10L), rows(shown));
    }

    @Test
    void openWithoutPermittedCentreSaysSoAndShowsNoTasks() {
        // The edit depends on the exact spacing of "permOrgs" in the JSON file.
        Store.load(data.replace("\"permOrgs\": [100, 200]", "\"permOrgs\": []"));
        String shown = runner.exec(OPEN);
        assertTrue(shown.startsWith("error notification: 找不到有权限的共享中心，请联系管理员。"), shown);
        // The marker is still output, so rows() finds it and returns an empty list.
        assertEquals(List.of(), rows(shown));
    }

    @Test
    void nodeClickListsTheTasksOfClassWithSubClassesEntryAndQuality() {
        runner.exec(OPEN);
        // A class node lists the tasks of its sub-classes too.
        assertEquals(List.of(2L, 3L, 4L), rows(runner.exec("node 502")));
        assertEquals(List.of(3L), rows(runner.exec("node 3022")));
        String noImages = runner.exec("node 301");
        // A bill without images offers only the first two states.
        assertTrue(noImages.contains("state [1 待处理, 2 已暂挂],"), noImages);
        String quality = runner.exec("node 10001");
        // The quality node opens a different list, task_dypool_zj.
        assertTrue(quality.contains("list opened in process: task_dypool_zj"));
        assertEquals(List.of(6L), rows(quality));
        // the quality pool's task-type lookup offers the quality types, as its dropdown does
        assertEquals(List.of(403L), rows(runner.exec("f7 tasktypeid.name")));
    }

    @Test
    void completedTabListsHistoryAndToBeTrackedListsOthersTasksToFollow() {
        runner.exec(OPEN);
        runner.exec("node 10001");
        String done = runner.exec("tab completed");
        // The completed tab's state filter is required and defaults to 22.
        assertTrue(done.contains("state [15 待跟踪, 22 质检完成] (required) (default 22)"), done);
        assertEquals(List.of(22L), rows(done));
        // State 15 lists another person's task to be tracked.
        assertEquals(List.of(8L), rows(runner.exec("filter state=15")));
    }

    @Test
    void hrCentreListsOfferItsFastFiltersAndCompletedStates() {
        // The first replacement makes the first centre type 3; the second adds an hstc app.
        Store.load(data.replace("\"sscbusinesstype\": \"1\"}, {\"id\": 2", "\"sscbusinesstype\": \"3\"}, {\"id\": 2")
                .replace("\"number\": \"ssc\"}", "\"number\": \"ssc\"}, {\"id\": \"hstc01\", \"number\": \"hstc\"}"));
        // Opening with appId hstc adds the subject fast filter.
        assertTrue(runner.exec(OPEN + " appId=hstc").contains("filter panel: fast subject;"));
        String done = runner.exec("tab completed");
        assertTrue(done.contains("state [6 审批通过, 7 审批不通过, 8 已处理, 9 已终止],"), done);
    }

    @Test
    void centreChangeRebuildsTheTreeForThatCentre() {
        runner.exec(OPEN);
        String shown = runner.exec("set sscid 200");
        // Centre 200 has only share tasks, so the tree is rebuilt with just that node.
        assertTrue(shown.startsWith("tree node: 共享任务（1）(" + ROOT + ")\n"), shown);
        assertEquals(List.of(9L), rows(shown));
        // a centre with no pending tasks but a history of both kinds drops the former centre's count
        Store.load(data.replace("[100, 200]", "[100, 200, 300]").replace("\"sscid\": 100, \"personid\": 1001, \"pooltype\": \"2\"", "\"sscid\": 300, \"personid\": 1001, \"pooltype\": \"2\""));
        runner.exec(OPEN);
        // Counts are left out for centre 300.
        assertTrue(runner.exec("set sscid 300").startsWith("tree node: 全部(" + ROOT + ")[质检任务(10001), 共享任务(10002)]"));
    }

    @Test
    void searchByTaskTypeSwapsThePluginAndItsStatesAndLookups() {
        runner.exec(OPEN);
        runner.exec("node " + ROOT);
        runner.exec("filter tasktypeid.id=401");
        // the swapped-in plug-in knows it was swapped, so the task-type lookup is no longer narrowed
        String types = runner.exec("f7 tasktypeid.name");
        assertTrue(types.startsWith("lookup list of task_tasktype:"), types);
        assertEquals(List.of(401L, 402L, 403L, 404L), rows(types));
        // Filtering by the quality type 403 swaps in the quality list and its states.
        String quality = runner.exec("filter tasktypeid.id=403");
        assertTrue(quality.contains("rows of task_task in task_dypool_zj") && quality.contains("state [16 质检中, 18 整改中"), quality);
        assertEquals(List.of(6L), rows(quality));
        runner.exec("tab completed");
        // On the completed tab, type 404 offers only states 8 and 9.
        assertTrue(runner.exec("filter tasktypeid.id=404").contains("state [8 已处理, 9 已终止],"));
    }

    @Test
    void searchByAnOrdinaryTypeAfterAQualityTypeSwapsBackToTheFirstPlugin() {
        runner.exec(OPEN);
        runner.exec("filter tasktypeid.id=403");
        // Filtering by 401 after 403 returns to the share list's plugin and its rows.
        assertEquals(List.of(1L, 2L, 4L, 5L), rows(runner.exec("filter tasktypeid.id=401")));
    }

    @Test
    void lookupsOfferThePermittedCentresAndTheCentresOrgs() {
        runner.exec(OPEN);
        String centres = runner.exec("f7 sscid");
        assertTrue(centres.startsWith("lookup list of bos_org:"), centres);
        assertEquals(List.of(100L, 200L), rows(centres));
        // The org lookup offers orgs 11 and 12.
        assertEquals(List.of(11L, 12L), rows(runner.exec("f7 orgid.id")));
    }
}
