/*
 * Tests the batch approval service through the stub runner, sending a JSON body of the form
 * {"list": [...]} whose items each name a task, a centre and the calling handler. Each test
 * reloads the fixture of TaskApproveServiceTest and reads moved tasks back through that class's
 * history lookup. Results are compared as text. Errors for single items appear as escaped JSON
 * inside the result, which is why some assertions search for backslash-quoted keys.
 */
package kd.ssc.task.approveRebuild;

import static kd.ssc.task.approveRebuild.TaskApproveServiceTest.history;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskApproveBatchServiceTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        // Reloads the shared fixture before every test, so the moves and deletes of one test do
        // not reach the next.
        Store.load(TaskApproveServiceTest.DATA);
    }

    /**
     * Joins the item objects into the list; an empty string gives an empty list, which the query
     * test uses to get SSC_1001.
     */
    private String call(String method, String list) {
        return TaskApproveServiceTest.call(runner, "TaskApproveBatchService." + method, "{\"list\": [" + list + "]}");
    }

    @Test
    void completeMovesTheTasksAndTheirProblemListsAndReportsTheOnesThatFailed() {
        // Task 1 is in state 1 under 1001 and completes; task 5 has no handler, yet it completes
        // too, so both show in hisTaskIdList. Task 4 belongs to 1001, not the caller 1002, so it
        // is refused with SSC_2003. The result also carries SSC_2001.
        String result = call("doTaskApproveByComplete", "{\"taskId\": 1, \"sscId\": 100, \"currentPersonId\": 1001},"
                + "{\"taskId\": 5, \"sscId\": 100, \"currentPersonId\": 1002}, {\"taskId\": 4, \"sscId\": 100, \"currentPersonId\": 1002}");
        Object his1 = history(1).getPkValue();
        assertTrue(result.contains("\"hisTaskIdList\":[" + his1 + "," + history(5).getPkValue() + "]"));
        assertTrue(result.contains("\"errCode\":\"SSC_2001\"") && result.contains("\\\"errCode\\\":\\\"SSC_2003\\\",\\\"taskId\\\":4"));
        assertEquals("8", history(1).getString("state"));
        // Record 70 was tied to task 1 and now points at task 1's history row; this is the problem
        // list moving with the task.
        assertEquals(his1, Store.find("task_articheckpointrecord", 70).get("taskid"));
        assertEquals("2", Store.find("task_task", 4).getString("state"));
    }

    @Test
    void terminateTakesOnlyProcessingTasksOfTheHandler() {
        // Task 2 is in state 1 under 1001 and terminates to history state 9. Task 5 is in state 5
        // and gets SSC_2001. Task 3 belongs to 1002 and gets SSC_2003, so it keeps state 1.
        String result = call("doTaskApproveByTerminate", "{\"taskId\": 2, \"sscId\": 100, \"currentPersonId\": 1001},"
                + "{\"taskId\": 5, \"sscId\": 100, \"currentPersonId\": 1001}, {\"taskId\": 3, \"sscId\": 100, \"currentPersonId\": 1001}");
        assertTrue(result.contains("\\\"errCode\\\":\\\"SSC_2001\\\",\\\"taskId\\\":5"));
        assertTrue(result.contains("\\\"errCode\\\":\\\"SSC_2003\\\",\\\"taskId\\\":3"));
        assertEquals("9", history(2).getString("state"));
        assertEquals("1", Store.find("task_task", 3).getString("state"));
    }

    @Test
    void deleteRemovesTheTaskAndItsRecordsAndTellsOfThePersonChange() {
        assertEquals("result: {\"data\":{\"taskIdList\":[1]},\"success\":\"true\"}",
                call("doTaskDeleteByTaskId", "{\"taskId\": 1, \"sscId\": 100, \"currentPersonId\": 1001}"));
        assertNull(Store.find("task_task", 1));
        assertNull(Store.find("task_articheckpointrecord", 70));
        // One person change event is written, carrying the caller 1001 and the change type DELETE.
        assertEquals("1001", Store.select("ssc_personchangeevent", null).get(0).getString("personid"));
        assertEquals("DELETE", Store.select("ssc_personchangeevent", null).get(0).getString("changetype"));
    }

    @Test
    void aDeleteThatFailsTellsOfNoPersonChangeAndAnItemKeepsItsOwnCallSource() {
        // The service is called directly so the test keeps hold of the item map, which is a
        // mutable HashMap the service could write into. Task 2 belongs to 1001, so handler 1002
        // fails, no event is written, and callSource stays "bill".
        Map<String, Object> item = new HashMap<>(Map.of("taskId", 2L, "sscId", 100L, "currentPersonId", 1002L, "callSource", "bill"));
        Map<String, Object> result = new TaskApproveBatchService().doTaskDeleteByTaskId(new HashMap<>(Map.of("list", List.of(item))));
        assertEquals("false", result.get("success"));
        assertEquals("bill", item.get("callSource"));
        assertTrue(Store.select("ssc_personchangeevent", null).isEmpty());
    }

    @Test
    void queryListsTheLiveTasksOfEachBill() {
        // Bill 502 holds tasks 2 and 3. Bill 509 has no rows and gives an empty taskList rather
        // than an error.
        assertEquals("result: {\"data\":{\"billTaskMapList\":[{\"billId\":502,\"taskList\":[{\"taskId\":2},{\"taskId\":3}]},"
                + "{\"billId\":509,\"taskList\":[]}]},\"success\":\"true\"}", call("doTaskQueryByBillId", "{\"billId\": 502}, {\"billId\": 509}"));
        assertTrue(call("doTaskQueryByBillId", "").contains("\"errCode\":\"SSC_1001\""));
    }
}
