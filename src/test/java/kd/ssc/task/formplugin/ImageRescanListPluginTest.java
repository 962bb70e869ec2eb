/*
 * Checks that ImageRescanListPlugin limits task_imagerescan to one centre, taken either from the
 * sscid parameter or from the org picked in the filter panel. DATA is a template whose %1$s names
 * the entity, so PendingListPluginTest reuses the same rows under another list.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class ImageRescanListPluginTest {
    /**
     * Rows 11 and 12 belong to centre 1 and are stored with number B before A, and row 21 belongs
     * to centre 2; the schema offers orgs 1 and 2 in the useorg filter.
     */
    static final String DATA = """
            {"schema": {"rescan_list": {"filters": {"useorg.id": {"items": ["1", "2"]}}}},
             "bos_org": [{"id": 1}, {"id": 2}],
             "%1$s": [{"id": 11, "number": "B", "useorg": 1, "sscid": 1}, {"id": 12, "number": "A", "useorg": 1, "sscid": 1},
               {"id": 21, "number": "C", "useorg": 2, "sscid": 2}]}
            """;

    private final Runner runner = new Runner();

    @BeforeEach
    void load() {
        Store.load(DATA.formatted("task_imagerescan"));
    }

    @Test
    void theSscidParameterLimitsTheListToThatCentreSortedByNumber() {
        // With sscid=1 only rows 11 and 12 remain, ordered by number, so A (row 12) comes before B
        // (row 11).
        String shown = runner.exec("list rescan_list task_imagerescan " + ImageRescanListPlugin.class.getName() + " sscid=1");
        assertTrue(shown.endsWith("rows of task_imagerescan:\n{\"id\":12,\"number\":\"A\",\"useorg\":1,\"sscid\":1}\n"
                + "{\"id\":11,\"number\":\"B\",\"useorg\":1,\"sscid\":1}"), shown);
    }

    @Test
    void theFilterPanelsOrgChoosesTheCentre() {
        runner.exec("list rescan_list task_imagerescan " + ImageRescanListPlugin.class.getName());
        // Picking org 2 in the filter gives centre 2, leaving only row 21.
        String shown = runner.exec("filter useorg.id=2");
        assertTrue(shown.endsWith("rows of task_imagerescan:\n{\"id\":21,\"number\":\"C\",\"useorg\":2,\"sscid\":2}"), shown);
        runner.exec("select 21");
        // Modify opens the selected row's form with no extra parameters.
        assertEquals("form opened: task_imagerescan pk=21 {}", runner.exec("click btnmodify"));
    }
}
