/*
 * Tests the save validation of smart quality-check schemes, each opened by pk from
 * examples/smartscheme.json. Every failed rule of one scheme is collected into a single error
 * prefixed by the scheme's id, or "new", with the messages joined by "\n\r". Nothing is stored
 * while the save is refused.
 */
package kd.ssc.task.formplugin.smartqualitycheck;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class SmartQualitySchemeSaveValidatorPluginTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/smartscheme.json")));
    }

    /**
     * Each argument is the rest of a set command, given as field and value. Because the form stays
     * open, values set in one call remain for later calls in the same test.
     */
    private String save(String... sets) {
        for (String set : sets) {
            runner.exec("set " + set);
        }
        return runner.exec("op save");
    }

    @Test
    void saveListsEveryBadValueOfTheSchemeInOneError() {
        runner.exec("open task_smartcheckscheme - pk=3");
        // Scheme 3 breaks five rules at once, and all five appear in one error.
        assertEquals("operation failed: 3: 执行方式为“每年”时，“月”、“日”不能为空。\n\r预警时间（小时）不能大于任务期限时长。\n\r"
                + "比例（%）超出范围，请输入0~100。\n\r结束日期不能早于起始日期。\n\r质检点分录列表中存在名称（发票抬头）相同的质检点。", save("name 改名"));
        // The refused rename leaves the stored name unchanged.
        assertEquals("华南年度质检", Store.find("task_smartcheckscheme", 3).getString("name"));
    }

    @Test
    void saveOfANewSchemeListsEveryMissingField() {
        runner.exec("open task_smartcheckscheme -");
        // A new scheme reports each empty required field in turn, prefixed "new".
        assertEquals("operation failed: new: 共享中心不能为空。\n\r质检任务类型不能为空。\n\r执行方式不能为空。\n\r业务单据不能为空。\n\r"
                + "任务类型不能为空。\n\r任务期限（小时）不能为空。\n\r抽检方式不能为空。\n\r时间范围类型不能为空。\n\r抽选组织不能为空。\n\r"
                + "审批类型不能为空。\n\r任务分配方式不能为空。\n\r任务分配规则不能为空。\n\r质检点不能为空。\n\r", save());
        assertEquals(3, Store.select("task_smartcheckscheme", null).size());
    }

    @Test
    void valueRulesOfTheSchemeFields() {
        runner.exec("open task_smartcheckscheme - pk=1");
        // A warning time of 25 exceeds the task duration. Each following call undoes the previous
        // fault and introduces the next one, so each message stands alone.
        assertEquals("operation failed: 1: 预警时间（小时）不能大于任务期限时长。\n\r", save("warningtime :=25"));
        // With the warning time also 0 it no longer exceeds the duration, so only the zero
        // duration is reported.
        assertEquals("operation failed: 1: 任务期限（小时）的值应大于0。\n\r", save("warningtime :=0", "taskduration :=0"));
        assertEquals("operation failed: 1: 样本数（单）的值应大于0。\n\r", save("taskduration :=24", "samplesize :=0"));
        assertEquals("operation failed: 1: 比例（%）超出范围，请输入0~100。\n\r", save("samplingmethod 0", "percentage :=0"));
        assertEquals("operation failed: 1: 执行方式为每周时，周不能为空。\n\r", save("percentage :=100", "executemode 1"));
        assertEquals("operation failed: 1: 执行方式为“每月”时，“日”不能为空。\n\r", save("executemode 2", "date :=null"));
        // A null warning time passes, and mode 0 needs no week or day, so the save succeeds.
        assertTrue(save("executemode 0", "warningtime :=null").startsWith("saved: {\"id\":1,"));
        assertEquals("0", Store.find("task_smartcheckscheme", 1).getString("executemode"));
    }

    @Test
    void aCheckPointRowWithoutItsPointIsMissing() {
        runner.exec("open task_smartcheckscheme - pk=1");
        runner.exec("set cpname :=null 1");
        // Clearing the point in entry row 1 counts as a missing check point.
        assertEquals("operation failed: 1: 质检点不能为空。", runner.exec("op save"));
    }
}
