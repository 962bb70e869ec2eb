/*
 * Tests the smart quality scheme run. Each run calls executeQualityCheckTask with a scheme and a
 * new sample library of a given number, and the quality tasks made for that library are then read
 * from task_task. Tests change scheme fields in the store before a run to reach each branch, and
 * later runs in a test see the libraries and tasks made by earlier ones.
 */
package kd.ssc.task.common.smartscheme;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class SmartQualitySchemeCheckTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/smartscheme.json")));
    }

    /** Runs the scheme into a new library of that number; prints the number of quality tasks made. */
    private String run(long schemeId, String number) {
        // The library is passed unsaved, with state 0 and total 0, so the run itself stores it and
        // fills in its total.
        return runner.exec("call " + SmartQualitySchemeCheck.class.getName() + ".executeQualityCheckTask [{\"entity\": \"task_smartcheckscheme\", \"id\": "
                + schemeId + "}, [{\"entity\": \"task_qualitysamplelibrary\", \"number\": \"" + number + "\", \"smartcheckscheme\": " + schemeId
                + ", \"state\": \"0\", \"totalnum\": 0}]]");
    }

    /** Source task, person and state of each quality task of the library of that number. */
    private List<String> tasksOf(String number) {
        // Throws an index error when no library of that number was stored.
        Object library = Store.select("task_qualitysamplelibrary", new QFilter[]{new QFilter("number", "=", number)}).get(0).getPkValue();
        return Store.select("task_task", new QFilter[]{new QFilter("qualitysamplelibrary", "=", library)}).stream()
                .map(task -> task.getString("sourcetaskid") + " " + task.getString("personid_id") + " " + task.getString("state"))
                .collect(Collectors.toList());
    }

    @Test
    void fixedSizeRunTakesTheTasksOfHighestPredictionAndDispatchesThemEvenly() {
        // Scheme 1 takes three tasks, all in state 16, given to 1102, 1101 and 1102 in turn.
        assertEquals("result: 3", run(1, "R1"));
        assertEquals(List.of("301 1102 16", "303 1101 16", "302 1102 16"), tasksOf("R1"));
        assertEquals(3, Store.select("task_qualitysamplelibrary", new QFilter[]{new QFilter("number", "=", "R1")}).get(0).getInt("totalnum"));
    }

    @Test
    void finishedTasksLeavingTheSampleLibraryUnsetAreSampled() {
        for (long id = 301; id <= 304; id++) {
            // The key is removed rather than set to null, so the run sees a history row with no
            // library value at all.
            Store.find("task_taskhistory", id).getValues().remove("qualitysamplelibrary");
        }
        assertEquals("result: 3", run(1, "R1"));
    }

    @Test
    void aLaterRunSkipsTasksSampledInTheCentreUnlessRepeatSamplingLeavesThemToOtherSchemes() {
        run(1, "R1");
        // R1 already took 301, 302 and 303, so scheme 1 has only 304 left. Scheme 2 still takes
        // 301, unassigned and in state 10.
        assertEquals("result: 1", run(1, "R2"));
        assertEquals(List.of("304 1101 16"), tasksOf("R2"));
        assertEquals("result: 1", run(2, "R3"));
        assertEquals(List.of("301 null 10"), tasksOf("R3"));
    }

    @Test
    void percentageRunTakesItsShareOfEachBillAndTaskTypeForManualDispatch() {
        // At 100 percent scheme 2 takes all four tasks, listed by bill and task type, all
        // unassigned in state 10.
        Store.find("task_smartcheckscheme", 2).set("percentage", 100);
        assertEquals("result: 4", run(2, "R1"));
        assertEquals(List.of("301 null 10", "302 null 10", "304 null 10", "303 null 10"), tasksOf("R1"));
    }

    @Test
    void filtersOfTheSchemeAndARunWithoutTasksStoresNoLibrary() {
        // With auto processing off, tasks stay unassigned in state 0. A sample size of 9 with no
        // user group gives three tasks, leaving out 303.
        Store.find("task_smartcheckscheme", 1).set("isautoprocess", "0");
        Store.find("task_smartcheckscheme", 1).set("samplesize", 9);
        Store.find("task_smartcheckscheme", 1).set("usergroup", null);
        assertEquals("result: 3", run(1, "R1"));
        assertEquals(List.of("301 null 0", "302 null 0", "304 null 0"), tasksOf("R1"));
        // Time frame 1 leaves no task, and the library count stays at four, so R2 was not stored.
        Store.find("task_smartcheckscheme", 1).set("timeframe", "1");
        assertEquals("result: 0", run(1, "R2"));
        assertEquals(4, Store.select("task_qualitysamplelibrary", null).size());
    }
}
