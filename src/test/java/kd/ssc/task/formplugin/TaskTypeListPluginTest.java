/*
 * Loads a list schema whose centre filter defaults to org 1, two duty records that give each
 * centre a business type, and four task types, two per centre. It then opens the task-type list
 * under the plugin. The tests check the default centre and how a chosen centre narrows both the
 * quality-judge filter items and the rows. They also check that switching centre clears the chosen
 * task property, that the card delete runs only after Yes, and that edit opens the selected type.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskTypeListPluginTest {
    private final Runner runner = new Runner();
    private String opened;

    @BeforeEach
    void openList() {
        // Org 1 has business type 1 and org 2 has type 3; the tests expect quality-judge items [0,
        // 1] for org 1 and [0, 2] for org 2.
        Store.load("""
                {"schema": {"task_tasktype_list": {"filters": {"orgfield.name": {"default": ["1"], "items": ["1", "2"]},
                   "qualityjudge": {"items": ["0", "1", "2"]}}}},
                 "bos_org": [{"id": 1}, {"id": 2}],
                 "ssc_dutymanage": [{"id": 5, "sscorg": 1, "sscbusinesstype": "1"}, {"id": 6, "sscorg": 2, "sscbusinesstype": "3"}],
                 "task_tasktype": [{"id": 11, "number": "A", "orgfield": 1, "qualityjudge": "1"},
                   {"id": 12, "number": "B", "orgfield": 1, "qualityjudge": "2"},
                   {"id": 21, "number": "C", "orgfield": 2, "qualityjudge": "1"},
                   {"id": 22, "number": "D", "orgfield": 2, "qualityjudge": "2"}]}
                """);
        opened = runner.exec("list task_tasktype_list task_tasktype " + TaskTypeListPlugin.class.getName());
    }

    @Test
    void theListOpensOnTheDefaultCentre() {
        assertTrue(opened.contains("chosen: {orgfield.id=[1]}"), opened);
        // A belongs to org 1 and C to org 2, so only the default centre's types appear.
        assertTrue(opened.contains("\"number\":\"A\"") && !opened.contains("\"number\":\"C\""), opened);
    }

    @Test
    void theCentreChosenFiltersTheTypesAndHidesTheTaskPropertyItsTypeHasNot() {
        String fi = runner.exec("filter orgfield.id=1");
        assertTrue(fi.contains("qualityjudge [0, 1]"), fi);
        // B has quality judge 2, which is not offered for org 1, so it is left out along with C of
        // org 2.
        assertTrue(fi.contains("\"number\":\"A\"") && !fi.contains("\"number\":\"B\"") && !fi.contains("\"number\":\"C\""), fi);
        String hr = runner.exec("filter orgfield.id=2");
        assertTrue(hr.contains("qualityjudge [0, 2]"), hr);
        assertTrue(hr.contains("\"number\":\"D\"") && !hr.contains("\"number\":\"C\""), hr);
    }

    @Test
    void switchingTheCentreClearsTheChosenTaskProperty() {
        runner.exec("filter qualityjudge=0");
        // The quality judge of 0 chosen first is dropped, so the chosen map holds only the centre,
        // and only type A is listed.
        assertTrue(runner.exec("filter orgfield.id=1").endsWith("chosen: {orgfield.id=[1]}\nrows of task_tasktype:\n"
                + "{\"id\":11,\"number\":\"A\",\"orgfield\":1,\"qualityjudge\":\"1\"}"));
    }

    @Test
    void theCardsDeleteRemovesTheSelectedTypeOnlyAfterYes() {
        runner.exec("select 12");
        assertTrue(runner.exec("click imageap").startsWith("confirm (OKCancel): "));
        // A No answer to the OKCancel confirmation leaves type 12 stored.
        runner.exec("answer No");
        assertNotNull(Store.find("task_tasktype", 12));
        runner.exec("click imageap");
        assertTrue(runner.exec("answer Yes").contains("success: 删除成功。"));
        assertNull(Store.find("task_tasktype", 12));
        // Three of the four loaded types remain.
        assertEquals(3, Store.select("task_tasktype", null).size());
    }

    @Test
    void editOpensTheSelectedType() {
        runner.exec("select 21");
        // The edit button opens the selected type's form with its pk and no further parameters.
        assertEquals("form opened: task_tasktype pk=21 {}", runner.exec("click btnmodify"));
    }
}
