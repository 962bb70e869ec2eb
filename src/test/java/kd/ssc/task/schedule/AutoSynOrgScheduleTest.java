/*
 * Runs the organisation sync schedule on examples/dispatchorg.json and checks the task bills'
 * entrusting org lists and the task_synorglog rows. orgs() joins a bill's sscbillorgpar base data
 * ids with commas, and logs() reads every log row. A successful run leaves one log with status 1.
 * A failing run logs status 2 with a cut message, and logs older than 90 days are deleted.
 */
package kd.ssc.task.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class AutoSynOrgScheduleTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/dispatchorg.json")));
    }

    private static String orgs(long taskBillId) {
        return Store.find("task_taskbill", taskBillId).getDynamicObjectCollection("sscbillorgpar").stream()
                .map(org -> org.getString("fbasedataid_id")).collect(Collectors.joining(","));
    }

    private static List<DynamicObject> logs() {
        return Store.select("task_synorglog", null);
    }

    private String execute() {
        // execute gets a null first argument and an empty map. It returns nothing, which the
        // runner prints as result: null.
        return runner.exec("call " + AutoSynOrgSchedule.class.getName() + ".execute [null, {}]");
    }

    @Test
    void eachAutoSyncBillTakesTheCentresEntrustingOrgsThatNoBillOfItsConditionHolds() {
        assertEquals("result: null", execute());
        // Bill 31 gets 2001 and 2002, bill 34 gets all three, and bill 33 keeps only 2003.
        assertEquals("2001,2002", orgs(31));
        assertEquals("2001,2002,2003", orgs(34));
        assertEquals("2003", orgs(33));
        assertEquals(1, logs().size());
        assertEquals("1", logs().get(0).getString("synstatus"));
    }

    @Test
    void aBillLeavingItsApplyConditionUnsetHoldsItsOrgsForConditionZero() {
        // With applycond removed, bill 33 is treated as condition zero, and bill 31 still ends
        // with 2001 and 2002.
        Store.find("task_taskbill", 33).getValues().remove("applycond");
        execute();
        assertEquals("2001,2002", orgs(31));
    }

    @Test
    void onlyLogsOlderThanNinetyDaysAreDeleted() {
        // The cut-off is midnight 90 days ago. A log stamped exactly 00:00:00 that day stays, one
        // stamped a second earlier is deleted, and the data's log 1 is deleted too.
        LocalDate cutOff = LocalDate.now().minusDays(90);
        Store.save(log(2L, cutOff + " 00:00:00"));
        Store.save(log(3L, cutOff.minusDays(1) + " 23:59:59"));
        execute();
        assertEquals("2", logs().get(0).getString("id"));
        assertNull(Store.find("task_synorglog", 3L));
        assertNull(Store.find("task_synorglog", 1L));
    }

    private static DynamicObject log(long id, String synTime) {
        DynamicObject log = Store.newRow("task_synorglog");
        log.set("id", id);
        log.set("syntime", synTime);
        return log;
    }

    @Test
    void aFailureIsLoggedAsAFailedSyncWithItsMessageCut() {
        // A 300-character applycond makes the run fail. The log's stackinfo is cut to 251
        // characters, and bill 31 shows 2009 instead of the synced 2001,2002.
        Store.find("task_taskbill", 34L).set("applycond", "x".repeat(300));
        execute();
        DynamicObject failed = logs().get(0);
        assertEquals("2", failed.getString("synstatus"));
        assertEquals(251, failed.getString("stackinfo").length());
        assertEquals("2009", orgs(31));
    }
}
