/*
 * Tests how the org lookup narrows the function combo cmborgtypelst from a centre's org function
 * scope. The tests check which items the combo offers, whether it must be filled, and which keys
 * are added to the opening parameters, using the same data as DutyManageTreePluginTest.
 */
package kd.ssc.task.formplugin.duty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class OrgF7ExtPluginTest {
    private static final String OPEN = "open bos_org_f7 " + OrgF7ExtPlugin.class.getName();
    /**
     * The expected output when nothing narrows the combo: both base functions, no required mark
     * and no added parameters.
     */
    private static final String ALL = "items of cmborgtypelst: 01 财务, 02 采购\nview: {}";
    private final Runner runner = new Runner();

    @BeforeEach
    void load() throws IOException {
        Store.load(Files.readString(Path.of(DutyManageTreePluginTest.DATA)));
    }

    @Test
    void aScopeOfSeveralFunctionsLimitsTheComboAndMakesItMandatory() {
        // Centre 100's scope of two functions limits the combo to them, marks it required and adds
        // the scope and the first function as initOrgFuncId.
        assertEquals("opened with: {\"sscId\":\"100\",\"initOrgFuncId\":\"01\",\"orgFunScope\":\"[\\\"01\\\",\\\"04\\\"]\"}\n"
                + "items of cmborgtypelst: 01 财务, 04 销售\ncmborgtypelst must be filled\nview: {}", runner.exec(OPEN + " sscId=100"));
        // rejectInitFun keeps initOrgFuncId out of the parameters.
        assertFalse(runner.exec(OPEN + " sscId=100 rejectInitFun=1").contains("initOrgFuncId"));
    }

    @Test
    void aSingleFunctionIsPreselectedUnlessGivenAndNoScopeLeavesAllBaseFunctions() {
        // Centre 101 has one function, 10, which is passed as orgFuncId while the combo keeps all
        // base functions.
        assertEquals("opened with: {\"sscId\":\"101\",\"orgFuncId\":\"10\"}\n" + ALL, runner.exec(OPEN + " sscId=101"));
        // A caller-given orgFuncId is left alone and nothing is added.
        assertEquals(ALL, runner.exec(OPEN + " sscId=101 orgFuncId=02"));
        assertEquals(ALL, runner.exec(OPEN + " sscId=102"));
        assertEquals(ALL, runner.exec(OPEN));
    }
}
