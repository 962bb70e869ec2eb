/*
 * Checks the organisation filter column, whose options are the organisations of the cached
 * centre's tasks, with an empty default. Each method reads its own centre cache key. Cached user
 * group organisations narrow the options, or leave only the unlimited entry when none of them
 * match.
 */
package kd.ssc.task.service.filter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskOrgFilterServiceImplTest {
    private final FilterColumns page = new FilterColumns();

    private String run(String method) {
        return page.column("orgid", "TaskOrgFilterServiceImpl." + method);
    }

    @Test
    void auditOffersTheOrganisationsOfTheCentresTasks() {
        page.open("", "sscid.id 100000");
        // Centre 100000 has task 1 for 200001 and history task 90 for 200002, so both
        // organisations are offered.
        assertTrue(run("invokeAudit").startsWith("column orgid: options [200001 East, 200002 South]; default \"\"\n"));
        page.open("", "sscid 100001");
        // Admin reads sscid; centre 100001 has only task 2, for 200002.
        assertTrue(run("invokeAuditAdmin").startsWith("column orgid: options [200002 South]; default \"\"\n"));
    }

    @Test
    void userGroupOrganisationsNarrowTheOptionsOrLeaveUnlimited() {
        page.open("", "CACHE_QUALITYCHECKMANAGEMENT_SSCID 100000", "taskManager_Usergroup_Taskorg [200002]");
        assertTrue(run("invokeQualityList").startsWith("column orgid: options [200002 South]; default \"\"\n"));
        page.open("", "sscid.id 100000", "taskManager_Usergroup_Taskorg [200009]");
        // Group organisation 200009 matches no task organisation, so only the unlimited entry
        // remains.
        assertTrue(run("invokeQuality").startsWith("column orgid: options [ 不限]; default \"\"\n"));
    }

    @Test
    void aMissingCentreIsToldAndLeavesNoOptions() {
        page.open("");
        // Without a centre, audit and admin show an error notification while the quality list
        // shows a message; in every case nothing is offered or cached.
        assertEquals("error notification: 没有共享中心权限，请联系管理员授权。\ncolumn orgid: options []\npage cache: {}", run("invokeAuditAdmin"));
        assertEquals("error notification: 没有共享中心权限，请联系管理员授权。\ncolumn orgid: options []\npage cache: {}", run("invokeAudit"));
        assertEquals("message: 未获取到共享中心下组织信息，请切换到其他共享中心。\ncolumn orgid: options []\npage cache: {}", run("invokeQualityList"));
    }
}
