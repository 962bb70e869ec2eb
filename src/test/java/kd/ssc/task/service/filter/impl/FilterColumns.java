package kd.ssc.task.service.filter.impl;

import kd.bos.stub.Runner;
import kd.bos.stub.Store;

/** The data and the runner steps the filter service tests share: a list of tasks whose filter columns they rebuild. */
class FilterColumns {
    /**
     * Roles the tests rely on: 100002 has no duty row, 100004 is not permitted, and 100003 is the
     * user's own org. Group 13 is disabled. Bill 301 alone uses images. History task 90 adds org
     * 200002 to centre 100000.
     */
    static final String DATA = """
            {"user": {"id": 1001, "orgId": 100003, "permOrgs": [100000, 100001, 100002, 100003]},
             "bos_org": [{"id": 100000, "name": "FI"}, {"id": 100001, "name": "HR"}, {"id": 100002, "name": "NoDuty"},
              {"id": 100003, "name": "GM"}, {"id": 100004, "name": "NoPerm"}, {"id": 200001, "name": "East"}, {"id": 200002, "name": "South"}],
             "ssc_dutymanage": [{"id": 1, "sscorg": 100000, "sscbusinesstype": "1"}, {"id": 2, "sscorg": 100001, "sscbusinesstype": "3"},
              {"id": 3, "sscorg": 100003, "sscbusinesstype": "2"}],
             "task_usergroup": [{"id": 11, "createorg": 100000, "enable": "1", "entryentity": [{"id": 111, "userfield": 1001}]},
              {"id": 12, "createorg": 100001, "enable": "1", "entryentity": [{"id": 121, "userfield": 1001}]},
              {"id": 13, "createorg": 100003, "enable": "0", "entryentity": [{"id": 131, "userfield": 1001}]}],
             "task_taskbill": [{"id": 301, "name": "Trip", "ssccenter": 100000, "isuseimage": true},
              {"id": 302, "name": "Fee", "ssccenter": 100000, "isuseimage": false}, {"id": 303, "name": "Hire", "ssccenter": 100001}],
             "task_tasktype": [{"id": 401, "qualityjudge": "0"}, {"id": 402, "qualityjudge": "2"}],
             "task_task": [{"id": 1, "sscid": 100000, "orgid": 200001}, {"id": 2, "sscid": 100001, "orgid": 200002}],
             "task_taskhistory": [{"id": 90, "sscid": 100000, "orgid": 200002}]}
            """;

    final Runner runner = new Runner();

    /**
     * Each instance reloads this data. A test needing other data loads it afterwards, since field
     * initialisation runs first.
     */
    FilterColumns() {
        Store.load(DATA);
    }

    /** Opens a new task list page with those parameters and page cache entries ("key value"). */
    FilterColumns open(String parameters, String... cache) {
        // Each open starts a new page, so only the given entries are in its cache.
        runner.exec("list task_task task_task - appId=ssc " + parameters);
        for (String entry : cache) {
            runner.exec("cache " + entry);
        }
        return this;
    }

    /** Runs the service method on the column and returns what the runner printed. */
    String column(String field, String serviceMethod) {
        return runner.exec("column " + field + " kd.ssc.task.service.filter.impl." + serviceMethod);
    }

    String cache(String entry) {
        return runner.exec("cache " + entry);
    }
}
