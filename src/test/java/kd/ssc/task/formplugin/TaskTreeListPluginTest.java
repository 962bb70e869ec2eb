/*
 * Loads a user, task types, bill types, user groups, distribution rules, live tasks and history
 * tasks, then opens the task tree list. The tree expected here offers only the bill types whose
 * rules share a user group with user 7. Tab captions count the centre's tasks, and choosing a node
 * or a tab reloads the list. ids reduces the output to record ids so that assertions compare short
 * strings.
 */
package kd.ssc.task.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

class TaskTreeListPluginTest {
    private final Runner runner = new Runner();
    private String opened;

    @BeforeEach
    void openList() {
        // User 7 belongs only to group 51, whose rule 61 covers bill types 301 and 302, so Loan
        // (303), which only group 52 reaches, stays out of the tree. Task 4 and history 13 belong
        // to centre 200000.
        Store.load("""
                {"user": {"id": 7},
                 "task_tasktype": [{"id": 1, "qualityjudge": "0"}, {"id": 2, "qualityjudge": "1"}],
                 "task_billtype": [{"id": 301, "name": "Trip"}, {"id": 302, "name": "Daily"}, {"id": 303, "name": "Loan"}],
                 "task_usergroup": [{"id": 51, "createorg": 100000, "entryentity": [{"userfield": 7}]},
                   {"id": 52, "createorg": 100000, "entryentity": [{"userfield": 8}]}],
                 "task_disrule": [{"id": 61, "ssccenter": 100000, "entryentity1": [{"usergroup": 51}],
                     "entryentity": [{"billtype": 301}, {"billtype": 302}]},
                   {"id": 62, "ssccenter": 100000, "entryentity1": [{"usergroup": 52}], "entryentity": [{"billtype": 303}]}],
                 "task_task": [{"id": 1, "sscid": 100000, "pooltype": "1", "billtype": 301, "tasktypeid": 1},
                   {"id": 2, "sscid": 100000, "pooltype": "0", "billtype": 302, "tasktypeid": 2},
                   {"id": 3, "sscid": 100000, "pooltype": "2", "billtype": 301, "tasktypeid": 1},
                   {"id": 4, "sscid": 200000, "pooltype": "1", "billtype": 301, "tasktypeid": 1}],
                 "task_taskhistory": [{"id": 11, "sscid": 100000, "pooltype": "2", "billtype": 301, "tasktypeid": 1},
                   {"id": 12, "sscid": 100000, "pooltype": "2", "billtype": 302, "tasktypeid": 2},
                   {"id": 13, "sscid": 200000, "pooltype": "2", "billtype": 301, "tasktypeid": 1}]}
                """);
        opened = runner.exec("list task_tasktreelist task_tasktreelist " + TaskTreeListPlugin.class.getName());
    }

    private static String ids(String shown) {
        // The greedy first replace drops everything up to the last list header, the second keeps
        // only each row's id, and newlines become commas; rows {"id":1,…} and {"id":2,…} give
        // "1,2", possibly with a trailing comma.
        return shown.replaceAll("(?s).*list opened in \\w+: \\w+\n?", "").replaceAll("\\{\"id\":(\\d+)[^\n]*", "$1").replace("\n", ",");
    }

    @Test
    void opensTheTreeOfTheUsersBillTypesTheCountsAndTheCentresTasksInProgress() {
        // Done counts histories 11 and 12 of centre 100000, and in progress counts tasks 1 and 2;
        // task 3, with pool type 2, is not counted.
        assertTrue(opened.startsWith("tree: 全部(0)<2>[质检任务(zjrw), 共享任务(gxrw)[Trip(301), Daily(302)]]\n"
                + "tab done: 已完成（2）\ntab wait: 进行中（2）\nlist opened in waitlist: task_task_query\n"), opened);
        // Only the text before the first "rows of" is used, and the trailing comma left by ids is
        // removed.
        assertEquals("1,2", ids(opened.substring(0, opened.indexOf("rows of"))).replaceAll(",$", ""));
    }

    @Test
    void aNodeListsItsTasksOnTheCurrentTab() {
        // Node zjrw on the wait tab lists only task 2, whose task type 2 has quality judge "1".
        assertEquals("2", ids(runner.exec("node zjrw")));
        // Switching to done while zjrw stays selected lists history 12, which also has task type
        // 2.
        assertEquals("12", ids(runner.exec("tab done")));
        // Choosing bill type 301 on the done tab recounts that tab to one, history 11.
        String trip = runner.exec("node 301");
        assertTrue(trip.startsWith("tab done: 已完成（1）\n"), trip);
        assertEquals("11", ids(trip));
        assertEquals("1", ids(runner.exec("tab wait")));
    }

    @Test
    void aTabLoadedForTheNodeIsNotLoadedAgain() {
        runner.exec("tab done");
        // A second request for the same tab on the same node produces no output.
        assertEquals("(nothing shown)", runner.exec("tab done"));
    }
}
