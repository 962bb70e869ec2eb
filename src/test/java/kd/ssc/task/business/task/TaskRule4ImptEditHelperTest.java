/*
 * Tests the import checks of the task rule edit form. The example data is loaded and task_taskbill
 * is opened with the rule plugin. Each test then imports one JSON rule and compares the whole
 * refusal text. All faults of a rule are joined into one message, so any change to the wording or
 * order of the messages breaks these strings.
 */
package kd.ssc.task.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;
import kd.ssc.task.formplugin.EditFormsExample;
import kd.ssc.task.formplugin.TaskRule4ImptEditPlugin;

class TaskRule4ImptEditHelperTest {
    private final Runner runner = new Runner();

    @BeforeEach
    void open() {
        EditFormsExample.load();
        runner.exec("open task_taskbill " + TaskRule4ImptEditPlugin.class.getName());
    }

    @Test
    void eachFaultOfARowIsReportedWithItsMessage() {
        // A single rule with ten faults gives ten messages, each ending in a Chinese full stop and
        // separated by spaces. They include an unknown source bill, a task type and a check point
        // outside centre SSC01, a missing dept field on the bill, a category that is not a leaf, a
        // disabled apply condition, no enabled image system, and an unknown organization.
        assertEquals("import refused: 来源单据“er_dailyreimbursebill”不存在或未启用。 任务类型“TT02”不属于当前共享中心。 质检点“CP09”不属于当前共享中心。"
                + " 数据建模“DI09”不存在。 业务系统“AP”不存在或未启用。 来源单据“er_dailyreimbursebill”没有字段“dept”。 任务大类“BC00”不是末级大类。"
                + " 适用条件“AC02”未启用。 没有启用的影像系统配置，任务规则不能使用影像。 组织“ORG9”不存在。",
                runner.exec("import {\"number\":\"TB-X\",\"name\":{\"zh_CN\":\"错误规则\"},\"bindbill\":{\"number\":\"er_dailyreimbursebill\"},"
                        + "\"ssccenter\":{\"number\":\"SSC01\"},\"entryentity\":[{\"tasktype\":{\"number\":\"TT02\"}}],\"checkpoint\":{\"number\":\"CP09\"},"
                        + "\"datainsight\":{\"number\":\"DI09\"},\"bizsystem\":{\"number\":\"AP\"},\"billorgfield\":\"dept\",\"group\":{\"number\":\"BC00\"},"
                        + "\"applycond\":{\"number\":\"AC02\"},\"isuseimage\":true,\"sscbillorgpar\":[{\"number\":\"ORG9\"}]}"));
    }

    @Test
    void sourceBillAndTaskTypeAreRequiredTheOtherFieldsNot() {
        // With an empty bindbill and no entry rows, only the two required-field messages appear;
        // the empty centre raises none.
        assertEquals("import refused: 来源单据必录。 任务类型必录。",
                runner.exec("import {\"number\":\"TB-Y\",\"name\":{\"zh_CN\":\"空规则\"},\"bindbill\":{},\"ssccenter\":{}}"));
    }

    @Test
    void aPoolOfAnotherBillAndAnOrganizationOfAnEffectiveRuleOfTheBillAreRefused() {
        // Setting pool 95 to bill 602 makes POOL01 fail the check against the source bill. ORG1 is
        // refused because an effective rule of the travel bill already holds it.
        Store.find("task_querylistpool", 95).set("bill", 602L);
        assertEquals("import refused: 任务池“POOL01”不是来源单据“er_tripreimbursebill”的任务池。 组织“ORG1”已有来源单据“差旅报销单”的生效任务规则。",
                runner.exec("import {\"number\":\"TB-Z\",\"name\":{\"zh_CN\":\"重复组织\"},\"bindbill\":{\"number\":\"er_tripreimbursebill\"},"
                        + "\"ssccenter\":{},\"entryentity\":[{\"tasktype\":{\"number\":\"TT01\"}}],\"taskpool\":{\"number\":\"POOL01\"},"
                        + "\"sscbillorgpar\":[{\"number\":\"ORG1\"}]}"));
    }
}
