/*
 * Checks how DisExceptionUtil turns a dispatch failure into a row of ssc_monitor_exception. It
 * covers which scenario an error maps to, which task fields are copied onto the row, and when
 * nothing is stored. The data from examples/dispatchorg.json is reloaded before every test. Some
 * checks call the static methods directly, while others go through the Runner's text command with
 * JSON arguments.
 */
package kd.ssc.task.disRebuild.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.stub.Runner;
import kd.bos.stub.Store;
import kd.sdk.fi.ssc.extpoint.disRebuild.disenum.DisTypeEnum;
import kd.ssc.task.disRebuild.disenum.DisExceptionEnum;

class DisExceptionUtilTest {

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of("examples/dispatchorg.json")));
    }

    /**
     * Reads the monitor exception rows with no filter; the tests take get(0) as the row just
     * written.
     */
    private static List<DynamicObject> recorded() {
        return Store.select("ssc_monitor_exception", null);
    }

    /**
     * Wraps the enum's code in a KDException, the code that the scenario is expected to follow in
     * the tests below.
     */
    private static KDException error(DisExceptionEnum code) {
        return new KDException(new ErrorCode(code.getCode(), "dispatch failed"));
    }

    @Test
    void aDispatchExceptionIsRecordedForRetryUnderTheTaskAndItsScenario() {
        // The call form passes task id 1, the AUTO_DIS type name and a JSON object standing for
        // the exception; the method returns nothing, printed as "result: null".
        String shown = new Runner().exec("call " + DisExceptionUtil.class.getName()
                + ".saveMonitorException [1, \"AUTO_DIS\", {\"message\": \"no rule\"}]");
        assertEquals("result: null", shown);
        DynamicObject row = recorded().get(0);
        // Task 1 belongs to centre 100, bill type 11 and task type 21 in the example data, and an
        // error with only a message falls back to scenario 2.
        assertEquals(2L, row.getLong("scenario"));
        assertEquals(100L, row.getLong("sscid"));
        assertEquals(11L, row.getLong("billtype"));
        assertEquals(21L, row.getLong("tasktype"));
        assertEquals("FY-0001", row.getString("billnumber"));
        assertEquals("自动分配", row.getString("bizattribute"));
        // The retry payload is stored as JSON text naming the createTask method, with AUTO_DIS
        // written as disType "0".
        assertTrue(row.getString("monitorretry").contains("\"method\":\"createTask\""));
        assertTrue(row.getString("monitorretry").contains("\"disType\":\"0\""));
    }

    @Test
    void theScenarioFollowsTheErrorCodeAndDefaultsToTheBusinessError() {
        // NOTMATCHED maps to 3 and SYNCHRONIZEDERROR to 4; an unknown code and an exception that
        // is not a KDException both fall back to 2.
        assertEquals(3L, DisExceptionUtil.findDisScenario(error(DisExceptionEnum.NOTMATCHED)));
        assertEquals(4L, DisExceptionUtil.findDisScenario(error(DisExceptionEnum.SYNCHRONIZEDERROR)));
        assertEquals(2L, DisExceptionUtil.findDisScenario(new KDException(new ErrorCode("other", null))));
        assertEquals(2L, DisExceptionUtil.findDisScenario(new IllegalStateException()));
        // A null exception yields no business attribute instead of throwing.
        assertNull(DisExceptionUtil.buildBizAttribute(null));
    }

    @Test
    void aDeletedTaskOrADisabledScenarioRecordsNothing() {
        // Task 99 is absent from the data, and the SYNCHRONIZEDERROR scenario records nothing for
        // task 1, so neither call writes a row.
        DisExceptionUtil.saveMonitorException(99L, DisTypeEnum.MANUAL_GET, error(DisExceptionEnum.NOTMATCHED));
        DisExceptionUtil.saveMonitorException(1L, DisTypeEnum.MANUAL_GET, error(DisExceptionEnum.SYNCHRONIZEDERROR));
        assertTrue(recorded().isEmpty());
        new Runner().exec("call " + DisExceptionUtil.class.getName()
                + ".saveMonitorException [1, \"NOPASS_DIS\", {\"code\": \"SSC_DIS_NOTMATCHED\", \"message\": \"no handler\"}]");
        // The code field of the JSON exception is honoured, giving scenario 3, and the business
        // attribute text follows the NOPASS_DIS type, not the error message.
        assertEquals(3L, recorded().get(0).getLong("scenario"));
        assertEquals("智能审核未通过，需转为人工审核。", recorded().get(0).getString("bizattribute"));
    }
}
