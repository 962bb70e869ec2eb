/*
 * Tests the single-task approval service end to end. Each call goes through the stub runner as a
 * text command, and outcomes are read from the result string, the stub store and the approve mutex
 * cache. On pass, no-pass and submit a task moves from task_task to task_taskhistory, and its
 * check point records follow it; pend, cancel-pend and save change the live row in place. Source
 * bill operations are answered by the bos_serviceanswer rows, and the calls made are read back
 * from bos_servicecall. The batch test shares DATA and the static helpers.
 */
package kd.ssc.task.approveRebuild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;
import kd.ssc.task.helper.MutexCacheHelper;

class TaskApproveServiceTest {
    /**
     * Tasks 1 and 2 are in state 1 under 1001, and task 3 is in state 1 under 1002 on bill 502,
     * the same bill as task 2. Task 4 is in state 2 with old state 4. Task 5 has no handler and is
     * in state 5. Task 8's bill type and task type match approve config 40, whose bill operation
     * is audit. History row 90 has source task 20 and owns record 71. The er app's form service
     * answers with an unsuccessful result carrying the message "no budget".
     */
    static final String DATA = """
            {"bos_user": [{"id": 1001}, {"id": 1002}],
             "task_task": [
              {"id": 1, "billlongid": 501, "sscid": 100, "personid": 1001, "state": "1", "pooltype": "1", "apprevalmessage": "saved"},
              {"id": 2, "billlongid": 502, "sscid": 100, "personid": 1001, "state": "1", "pooltype": "1", "unpassreasondesc": "old"},
              {"id": 3, "billlongid": 502, "sscid": 100, "personid": 1002, "state": "1", "pooltype": "1"},
              {"id": 4, "billlongid": 504, "sscid": 100, "personid": 1001, "state": "2", "pooltype": "1", "oldtaskstate": "4"},
              {"id": 5, "billlongid": 505, "sscid": 100, "state": "5", "pooltype": "0"},
              {"id": 8, "billlongid": 508, "sscid": 100, "personid": 1001, "state": "1", "pooltype": "1", "billtype": 301, "tasktypeid": 401}],
             "task_taskhistory": [{"id": 90, "sourcetaskid": 20, "state": 6, "pooltype": 2}],
             "task_articheckpointrecord": [{"id": 70, "taskid": 1, "articheckpoint": 801}, {"id": 71, "taskid": 90, "articheckpoint": 801}],
             "task_withdrawalunpass": [{"id": 60, "taskid": 1}],
             "task_approveopconfig": [{"id": 40, "billtype": 301, "tasktype": 401, "operation": "1", "billoperation": "audit"}],
             "bos_serviceanswer": [{"id": 30, "appid": "er", "service": "FormService", "method": "invokeOperationFromService",
               "result": {"operationResult": "{\\"success\\": false, \\"message\\": \\"no budget\\"}", "actionResult": []}}]}
            """;

    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        Store.load(DATA);
    }

    /**
     * Builds the runner command by prefixing the package to the method and bracketing the argument
     * text as the argument list.
     */
    static String call(Runner runner, String method, String argument) {
        return runner.exec("call kd.ssc.task.approveRebuild." + method + " [" + argument + "]");
    }

    private String call(String method, String argument) {
        return call(runner, "TaskApproveService." + method, argument);
    }

    /**
     * Looks up the history row made from a live task by its source task id. It gives null when the
     * task never reached history, as no-pass relies on for task 3.
     */
    static DynamicObject history(long sourceTaskId) {
        List<DynamicObject> rows = Store.select("task_taskhistory", new QFilter[]{new QFilter("sourcetaskid", "=", sourceTaskId)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    void passMovesTheTaskToTheHistoryWithItsProblemListAndDropsItsReasons() {
        String result = call("taskApproveSubmitByPass", "{\"taskId\": 1, \"currentPersonId\": 1001, \"opinion\": \"ok\"}");
        DynamicObject his = history(1);
        // The history id is generated, so the expected text is built from the row that was found.
        assertEquals("result: {\"data\":{\"hisTaskId\":" + his.getPkValue() + "},\"success\":\"true\"}", result);
        assertNull(Store.find("task_task", 1));
        assertEquals("6", his.getString("state"));
        assertEquals("ok", his.getString("apprevalmessage"));
        assertEquals(his.getPkValue(), Store.find("task_articheckpointrecord", 70).get("taskid"));
        // Task 1's withdrawal reason, row 60, is removed by the pass.
        assertTrue(Store.select("task_withdrawalunpass", null).isEmpty());
        // The approve mutex of task 1 must be released once the call ends.
        assertFalse(MutexCacheHelper.containsMutexCache4Approve(1));
    }

    @Test
    void passRefusesAWrongStateAnotherHandlerAGoneTaskAndATaskBeingApproved() {
        // Task 4 is in state 2 and gets SSC_2001. Task 1 under handler 1002 gets SSC_2003. Task 99
        // does not exist and gets SSC_2002. A call without taskId gets SSC_1001.
        assertTrue(call("taskApproveSubmitByPass", "{\"taskId\": 4, \"currentPersonId\": 1001}").contains("SSC_2001"));
        assertTrue(call("taskApproveSubmitByPass", "{\"taskId\": 1, \"currentPersonId\": 1002}").contains("SSC_2003"));
        assertTrue(call("taskApproveSubmitByPass", "{\"taskId\": 99, \"currentPersonId\": 1001}").contains("SSC_2002"));
        assertTrue(call("taskApproveSubmitByPass", "{\"currentPersonId\": 1001}").contains("SSC_1001"));
        // A held approve mutex makes the call answer SSC_1003; the finally block releases the
        // mutex even if the assertion fails.
        MutexCacheHelper.putMutexCache4Approve(1);
        try {
            assertTrue(call("taskApproveSubmitByPass", "{\"taskId\": 1, \"currentPersonId\": 1001}").contains("SSC_1003"));
        } finally {
            MutexCacheHelper.removeMutexCache4Approve(1);
        }
        // None of the refused calls changed task 1.
        assertEquals("1", Store.find("task_task", 1).getString("state"));
    }

    @Test
    void noPassKeepsOpinionAndReasonAndDeletesTheOtherTasksOfTheBill() {
        // opinion is stored as apprevalmessage, withdrawal as unpassreasondesc (replacing task 2's
        // "old"), and innerMsg as innermsg.
        assertTrue(call("taskApproveSubmitByNoPass", "{\"taskId\": 2, \"currentPersonId\": 1001, \"opinion\": \"no invoice\","
                + " \"withdrawal\": \"incomplete\", \"innerMsg\": \"ask\"}").contains("\"success\":\"true\""));
        DynamicObject his = history(2);
        assertEquals("7", his.getString("state"));
        assertEquals("no invoice", his.getString("apprevalmessage"));
        assertEquals("incomplete", his.getString("unpassreasondesc"));
        assertEquals("ask", his.getString("innermsg"));
        // Task 3 shares bill 502 with task 2, so it is deleted without getting a history row.
        assertNull(Store.find("task_task", 3));
        assertNull(history(3));
        // The state change row refers to the history task, not to live task 2, and holds new state
        // 7.
        DynamicObject change = Store.select("task_statechange", null).get(0);
        assertEquals(his.getPkValue(), change.get("taskid"));
        assertEquals("7", change.getString("newstate"));
    }

    @Test
    void noPassTakesAnUnassignedTaskWaitingForImagesButPassDoesNot() {
        // Task 5 is in state 5 with no handler: pass refuses it with SSC_2001, while no-pass under
        // 1002 succeeds and removes the live row.
        assertTrue(call("taskApproveSubmitByPass", "{\"taskId\": 5, \"currentPersonId\": 1002}").contains("SSC_2001"));
        assertTrue(call("taskApproveSubmitByNoPass", "{\"taskId\": 5, \"currentPersonId\": 1002, \"opinion\": \"x\"}")
                .contains("\"success\":\"true\""));
        assertNull(Store.find("task_task", 5));
    }

    @Test
    void pendKeepsTheStateAndCancelPendGivesItBackOnlyFromPause() {
        // Cancel-pend on task 1, which is in state 1, gives SSC_2001. Pend then sets state 2 and
        // stores the opinion as pendingopinion, and a second pend gives SSC_2001. Cancel-pend
        // restores task 4 to its oldtaskstate 4 and task 1 to 1, the state it had before the pend.
        assertTrue(call("taskApproveByCancelPend", "{\"taskId\": 1}").contains("SSC_2001"));
        assertTrue(call("taskApproveByPend", "{\"taskId\": 1, \"opinion\": \"wait\"}").contains("\"success\":\"true\""));
        assertEquals("2", Store.find("task_task", 1).getString("state"));
        assertEquals("wait", Store.find("task_task", 1).getString("pendingopinion"));
        assertTrue(call("taskApproveByPend", "{\"taskId\": 1}").contains("SSC_2001"));
        call("taskApproveByCancelPend", "{\"taskId\": 4}");
        assertEquals("4", Store.find("task_task", 4).getString("state"));
        call("taskApproveByCancelPend", "{\"taskId\": 1}");
        assertEquals("1", Store.find("task_task", 1).getString("state"));
    }

    @Test
    void saveKeepsTheOpinionThatSubmitThenPasses() {
        // Save writes the opinion and the inner message to the live row. The submit with operation
        // 1 gives no opinion, so history keeps the saved ones.
        call("taskApproveBySave", "{\"taskId\": 1, \"opinion\": \"checked\", \"innerMsg\": \"note\"}");
        assertEquals("checked", Store.find("task_task", 1).getString("apprevalmessage"));
        call("taskApproveSubmit", "{\"taskId\": 1, \"currentPersonId\": 1001, \"operation\": \"1\"}");
        assertEquals("checked", history(1).getString("apprevalmessage"));
        assertEquals("note", history(1).getString("innermsg"));
    }

    @Test
    void submitRoutesNoPassThroughItsChecksAndRefusesOtherOperations() {
        // Operation 2 goes through the no-pass checks: handler 1002 gets SSC_2003, while 1001
        // reaches history state 7. Unknown operation 9 gets a code that begins with SSC_400.
        assertTrue(call("taskApproveSubmit", "{\"taskId\": 1, \"currentPersonId\": 1002, \"operation\": \"2\"}").contains("SSC_2003"));
        assertTrue(call("taskApproveSubmit", "{\"taskId\": 1, \"currentPersonId\": 1001, \"operation\": \"2\", \"opinion\": \"x\"}")
                .contains("\"success\":\"true\""));
        assertEquals("7", history(1).getString("state"));
        assertTrue(call("taskApproveSubmit", "{\"taskId\": 2, \"operation\": \"9\"}").contains("SSC_400"));
    }

    @Test
    void checkPointInfoReplacesTheRecordsOfAHistoryTask() {
        // Task 20 exists only as the source of history row 90, so row 90's records are replaced:
        // 71 goes, and one record for check point 802 remains. Task 21 has no live or history row
        // and gets SSC_2002.
        assertTrue(call("saveArtiCheckPointInfo", "{\"taskId\": 20, \"recordList\": [{\"artiCheckPointId\": 802, \"isContented\": true}]}")
                .contains("\"success\":\"true\""));
        List<DynamicObject> records = Store.select("task_articheckpointrecord", new QFilter[]{new QFilter("taskid", "=", 90)});
        assertEquals(1, records.size());
        assertEquals("802", records.get(0).getString("articheckpoint"));
        assertTrue(call("saveArtiCheckPointInfo", "{\"taskId\": 21, \"recordList\": []}").contains("SSC_2002"));
    }

    @Test
    void aFailedSourceBillOperationKeepsTheTask() {
        // These fields, shared by both calls, send the pass through the source bill operation of
        // bill type 301 and task type 401.
        String kdcc = "\"erpNumber\": \"KDCC\", \"origin\": \"bill\", \"subPageId\": \"p8\", \"billTypeId\": 301, \"taskTypeId\": 401";
        // With app er the stubbed answer fails, so the result has SSC_2005 and the answer's
        // message. The recorded call's args show sub page p8, operation audit taken from config
        // 40, and the option ishasright.
        String result = call("taskApproveSubmitByPass", "{\"taskId\": 8, \"currentPersonId\": 1001, \"appId\": \"er\", " + kdcc + "}");
        assertTrue(result.contains("\"errCode\":\"SSC_2005\"") && result.contains("\"msg\":\"no budget\""));
        assertEquals("[\"p8\",\"audit\",{\"ishasright\":\"true\"}]", Store.select("bos_servicecall", null).get(0).getString("args"));
        // App fi has no stubbed answer. The failure comes back as a message and is also logged in
        // ssc_errorinfo.
        result = call("taskApproveSubmitByPass", "{\"taskId\": 8, \"currentPersonId\": 1001, \"appId\": \"fi\", " + kdcc + "}");
        assertTrue(result.contains("审批调用操作报错，请检查业务单据配置"));
        assertTrue(Store.select("ssc_errorinfo", null).get(0).getString("message").contains("审批调用操作报错"));
        // Neither failure moved task 8 out of state 1.
        assertEquals("1", Store.find("task_task", 8).getString("state"));
    }
}
