/*
 * Checks QualityCheckTaskRectifyingPlugin, the form where the failed check points of quality task
 * 1 are answered. The data is reloaded from examples/qualityrectify.json before each test. Replies
 * are task_qualitymessage rows of type "1" written at task state "18". Save keeps them as drafts,
 * while submit sends them and moves the task to state "20" with its checker as person. Pause and
 * resume move the task between "18" and "19" through a dialog, and a failure during submit leaves
 * states and messages as they were.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class QualityCheckTaskRectifyingPluginTest {
    /**
     * Every test opens the form for task 1.
     */
    private static final String OPEN = "open task_qualitycheckrectify " + QualityCheckTaskRectifyingPlugin.class.getName() + " taskid=1";

    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/qualityrectify.json")));
    }

    /**
     * Finds the reply to a check point: message type "1" written at task state "18"; get(0)
     * requires that one exists.
     */
    private DynamicObject reply(long pointId) {
        return Store.select("task_qualitymessage", new QFilter[]{new QFilter("checkpoint", "=", pointId),
                new QFilter("messagetype", "=", "1"), new QFilter("taskstate", "=", "18")}).get(0);
    }

    /**
     * Reads a task's state, where the tests treat "18" as rectifying, "19" as paused and "20" as
     * back in review.
     */
    private String state(long taskId) {
        return Store.find("task_task", taskId).getString("state");
    }

    /**
     * Opens the form and answers both failed points, row 0 for point 801 and row 1 for point 802,
     * as submit requires.
     */
    private void answerBoth() {
        runner.exec(OPEN);
        runner.exec("set checkinfo 已更换发票 0");
        runner.exec("set checkinfo 金额已调整 1");
    }

    @Test
    void openShowsTheFailedTabAndThePointsByResultWithTheCheckersFirstAdvice() {
        // Failed points come first in tab qcfailtab with the checker's first advice, and passed
        // and rectified points fill the other two entries under suffixed field names.
        String shown = runner.exec(OPEN);
        assertTrue(shown.startsWith("tab shown: qcfailtab"));
        assertTrue(shown.contains("\"entryentityfail\":[{\"pointid\":\"801\",\"name\":\"发票抬头\",\"checkappeal\":false,\"checkdone\":false,"
                + "\"advice\":\"发票抬头与公司名称不符\"},{\"pointid\":\"802\""));
        assertTrue(shown.contains("\"entryentitysuccess\":[{\"pointid1\":\"803\",\"name1\":\"附件齐全\"}]"));
        assertTrue(shown.contains("\"entryentityreform\":[{\"pointid2\":\"804\",\"name2\":\"审批流程\"}]"));
    }

    @Test
    void saveKeepsTheRepliesAsDraftsWithTheAttachmentAndTheFormShowsThemAgain() {
        runner.exec(OPEN);
        runner.exec("set checkinfo 已更换发票 0");
        // A second save updates the same draft reply instead of adding a row, and the single
        // upload stays one attachment.
        runner.exec("upload rectifyattachment 新发票.pdf");
        assertEquals("success: 保存成功。", runner.exec("item save"));
        runner.exec("set checkinfo 已重新开具发票 0");
        runner.exec("item save");
        assertEquals(1, Store.select("task_qualitymessage", new QFilter[]{new QFilter("checkpoint", "=", 801L),
                new QFilter("messagetype", "=", "1")}).size());
        assertFalse(reply(801).getBoolean("issubmit"));
        assertEquals(1, Store.select("bos_attachment", null).size());
        // Reopening shows the latest draft, and saving leaves the task at state 18.
        assertTrue(runner.exec(OPEN).contains("\"checkinfo\":\"已重新开具发票\""));
        assertEquals("18", state(1));
    }

    @Test
    void submitSendsTheRepliesAndTheTaskToReviewByItsCheckerAndEndsTheSampleLibrary() {
        answerBoth();
        runner.exec("upload rectifyattachment 新发票.pdf");
        // Submit returns "hasreturnorignalperson" to the parent and closes the form.
        assertEquals("returned to parent: \"hasreturnorignalperson\"\nclosed", runner.exec("item checksubmit"));
        assertTrue(reply(802).getBoolean("issubmit"));
        assertEquals("金额已调整", reply(802).getString("content"));
        // Message 21 is marked not new, and the task moves to state 20 with person 1001. Sample
        // library 50 gets state "1", and the attachment is bound to task 1 through interid.
        assertEquals(0, Store.find("task_qualitymessage", 21L).get("isnewmessage"));
        assertEquals("20", state(1));
        assertEquals(1001L, Store.find("task_task", 1L).getLong("personid"));
        assertEquals("1", Store.find("task_qualitysamplelibrary", 50L).getString("state"));
        assertEquals(1L, Store.select("bos_attachment", null).get(0).getLong("interid"));
    }

    @Test
    void submitNeedsEveryReplyKeepsTheLibraryWhileATaskIsOpenAndUndoesAllOnAFault() throws IOException {
        runner.exec(OPEN);
        runner.exec("set checkinfo 已更换发票 0");
        // With point 802 unanswered, submit stops with a tip naming it and writes no reply.
        assertEquals("tip: 请填写质检点“报销金额”的整改回复。", runner.exec("item checksubmit"));
        assertTrue(Store.select("task_qualitymessage", new QFilter[]{new QFilter("messagetype", "=", "1"),
                new QFilter("taskstate", "=", "18")}).isEmpty());

        // With task 2 also in state 18, submitting task 1 still moves it to 20, but library 50
        // stays "0".
        Store.find("task_task", 2L).set("state", "18");
        answerBoth();
        runner.exec("item checksubmit");
        assertEquals("20", state(1));
        assertEquals("0", Store.find("task_qualitysamplelibrary", 50L).getString("state"));

        // After reloading, task 1 is pointed at library 51, which makes submit fail. Every change
        // is then undone: state back at 18, no reply kept, and message 21 still new.
        load();
        answerBoth();
        Store.find("task_task", 1L).set("qualitysamplelibrary", 51L);
        assertEquals("error notification: 提交失败，请稍后再试。", runner.exec("item checksubmit"));
        assertEquals("18", state(1));
        assertTrue(Store.select("task_qualitymessage", new QFilter[]{new QFilter("messagetype", "=", "1"),
                new QFilter("taskstate", "=", "18")}).isEmpty());
        assertEquals(1, Store.find("task_qualitymessage", 21L).get("isnewmessage"));
    }

    @Test
    void pauseOpensTheDialogAndOnItsSuccessSavesAndPausesTheTaskForItsPerson() {
        runner.exec(OPEN);
        runner.exec("set checkinfo 已更换发票 0");
        // The pause dialog receives the task ids as a list.
        assertEquals("form opened: task_qualitypending {\"taskIds\":[1]}", runner.exec("item bar_pending"));
        // A success count of 1 saves the replies, disables the editing controls and enables only
        // resume.
        assertEquals("form closed: task_qualitypending\nsuccess: 暂挂成功。\n"
                + "disabled: save,checksubmit,bar_pending,entryentityfail,rectifyattachment\nenabled: bar_cancelpause",
                runner.exec("return {\"totalSuccessCount\": 1, \"errorMsg\": \"\"}"));
        assertEquals("19", state(1));
        assertEquals(1002L, Store.find("task_task", 1L).getLong("personid"));
        assertEquals("已更换发票", reply(801).getString("content"));
        // The task is now at 19 with person 1002, so a second pause is refused with a tip.
        assertEquals("tip: 质检任务已暂挂，请勿重复操作。", runner.exec("item bar_pending"));
    }

    @Test
    void aFailedPauseShowsTheDialogsErrorAndAPausedTaskOpensPaused() {
        runner.exec(OPEN);
        runner.exec("item bar_pending");
        // A zero success count shows the dialog's error text and leaves the state at 18.
        assertEquals("form closed: task_qualitypending\nerror notification: 任务已被处理",
                runner.exec("return {\"totalSuccessCount\": 0, \"errorMsg\": \"任务已被处理\"}"));
        assertEquals("18", state(1));
        Store.find("task_task", 1L).set("state", "19");
        // A task already at 19 opens with the editing controls disabled and qcpend set to 1.
        String shown = runner.exec(OPEN);
        assertTrue(shown.contains("disabled: save,checksubmit,bar_pending,entryentityfail,rectifyattachment"));
        assertTrue(shown.contains("\"qcpend\":1"));
    }

    @Test
    void resumeRefusesARunningTaskAndGivesAPausedOneBackToRectifying() {
        runner.exec(OPEN);
        // Resume on a running task is refused; on a paused one it returns the task to 18 and
        // re-enables editing.
        assertEquals("tip: 请选择已暂挂的质检任务操作取消暂挂。", runner.exec("item bar_cancelpause"));
        Store.find("task_task", 1L).set("state", "19");
        assertEquals("success: 取消暂挂成功。\nenabled: save,checksubmit,bar_pending,entryentityfail,rectifyattachment\n"
                + "disabled: bar_cancelpause", runner.exec("item bar_cancelpause"));
        assertEquals("18", state(1));
        // Called directly, the helper reports zero successes and an error naming task 1 once the
        // task is no longer paused.
        String result = runner.exec("call kd.ssc.task.formplugin.quality.QualityApprovalPendingHelper.qualityCancelPending [[1]]");
        assertTrue(result.contains("\"errorMsg\":\"质检任务1未暂挂，无法取消暂挂。\"") && result.contains("\"totalSuccessCount\":0"));
    }

    @Test
    void rowClickAndTabShowThePointsSubmittedRecordsAndAppealAndDoneStayExclusive() {
        runner.exec(OPEN);
        // The rectified tab shows the point's records in order: the checker's message, then the
        // reply.
        assertTrue(runner.exec("tab qcreformpasstab").contains("\"cpname\":\"审批流程质检记录详情：\",\"entryentityrecord\":["
                + "{\"messagetype\":\"0\",\"person\":1001,\"content\":\"缺少部门审批\"},{\"messagetype\":\"1\",\"person\":1002,\"content\":\"已补部门审批\"}]"));
        // A saved draft for row 1 is not a submitted record, so clicking that row lists only the
        // checker's message.
        runner.exec("set checkinfo 草稿 1");
        runner.exec("item save");
        assertTrue(runner.exec("click entryentityfail 1").contains("\"cpname\":\"报销金额质检记录详情：\",\"entryentityrecord\":["
                + "{\"messagetype\":\"0\",\"person\":1001,\"content\":\"金额超出标准\"}]"));
        // Appeal and done exclude each other: setting one clears the other on the same row.
        runner.exec("set checkappeal :=true 1");
        assertTrue(runner.exec("tab qcfailtab").contains("\"checkappeal\":true,\"checkdone\":false"));
        runner.exec("set checkdone :=true 1");
        assertTrue(runner.exec("tab qcfailtab").contains("\"checkappeal\":false,\"checkdone\":true"));
    }
}
