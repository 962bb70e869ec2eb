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

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskPoolPluginTest {
    private static final String OPEN = "open task_dytaskpool " + TaskPoolPlugin.class.getName();
    private static final String ROOT = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private final Runner runner = new Runner();
    private String data;

    @BeforeEach
    void load() throws IOException {
        data = Files.readString(Path.of("examples/taskpool.json"));
        Store.load(data);
    }

    /** The ids of the rows the list showed last. */
    private static List<Long> rows(String shown) {
        List<Long> ids = new ArrayList<>();
        Matcher row = Pattern.compile("(?m)^\\{\"id\":(\\d+),").matcher(shown.substring(shown.lastIndexOf("rows of ")));
        while (row.find()) {
            ids.add(Long.valueOf(row.group(1)));
        }
        return ids;
    }

    @Test
    void openShowsTheTreeWithCountsAndTheShareList() {
        String shown = runner.exec(OPEN);
        assertTrue(shown.contains(ROOT + " 全部（7）\n  10001 质检任务（1）\n  10002 共享任务（6）\n    501 费用类（4）\n      502 差旅（3）"), shown);
        assertTrue(shown.contains("        302 差旅报销单（2）\n          3022 复核（1）\n          3021 审核（1）\n      301 费用报销单（1）\n      305 付款单\n    304 借款单（2）"), shown);
        assertTrue(shown.contains("visible: tk_mytask_pass"));
        assertTrue(shown.contains("state 1 待处理,2 已暂挂;"));
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 10L), rows(shown));
    }

    @Test
    void openWithoutPermittedCentreSaysSoAndShowsNoTasks() {
        Store.load(data.replace("\"permOrgs\": [100, 200]", "\"permOrgs\": []"));
        String shown = runner.exec(OPEN);
        assertTrue(shown.startsWith("error notification: 找不到有权限的共享中心，请联系管理员。"), shown);
        assertEquals(List.of(), rows(shown));
    }

    @Test
    void nodeClickListsTheTasksOfClassWithSubClassesEntryAndQuality() {
        runner.exec(OPEN);
        assertEquals(List.of(2L, 3L, 4L), rows(runner.exec("node 502")));
        assertEquals(List.of(3L), rows(runner.exec("node 3022")));
        String quality = runner.exec("node 10001");
        assertTrue(quality.contains("rows of task_task in task_dypool_zj"));
        assertEquals(List.of(6L), rows(quality));
    }

    @Test
    void completedTabListsHistoryAndToBeTrackedListsOthersTasksToFollow() {
        runner.exec(OPEN);
        runner.exec("node 10001");
        String done = runner.exec("tab completed");
        assertTrue(done.contains("state 15 待跟踪,22 质检完成 (required) (default 22)"), done);
        assertEquals(List.of(22L), rows(done));
        assertEquals(List.of(8L), rows(runner.exec("filter state=15")));
    }

    @Test
    void centreChangeRebuildsTheTreeForThatCentre() {
        runner.exec(OPEN);
        String shown = runner.exec("set sscid 200");
        assertTrue(shown.startsWith("tree:\n" + ROOT + " 共享任务（1）\n"), shown);
        assertEquals(List.of(9L), rows(shown));
    }

    @Test
    void searchByTaskTypeSwapsThePluginAndItsStatesAndLookups() {
        runner.exec(OPEN);
        runner.exec("node " + ROOT);
        runner.exec("filter tasktypeid.id=401");
        // the swapped-in plug-in knows it was swapped, so the task-type lookup is no longer narrowed
        assertEquals("f7 tasktypeid.name: task_tasktype 401 审核, 402 复核, 403 质检, 404 人事办理", runner.exec("f7 tasktypeid.name"));
        String quality = runner.exec("filter tasktypeid.id=403");
        assertTrue(quality.contains("rows of task_task in task_dypool_zj") && quality.contains("state 16 质检中,18 整改中"), quality);
        assertEquals(List.of(6L), rows(quality));
        runner.exec("tab completed");
        assertTrue(runner.exec("filter tasktypeid.id=404").contains("state 8 已处理,9 已终止;"));
    }

    @Test
    void lookupsOfferThePermittedCentresAndTheCentresOrgs() {
        runner.exec(OPEN);
        assertEquals("f7 sscid: bos_org 100 华东共享中心, 200 华南共享中心", runner.exec("f7 sscid"));
        assertEquals("f7 orgid.id: bos_org 11 上海公司, 12 杭州公司", runner.exec("f7 orgid.id"));
    }
}
