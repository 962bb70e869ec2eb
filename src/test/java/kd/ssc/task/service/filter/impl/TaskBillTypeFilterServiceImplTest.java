/*
 * Checks the bill type filter column built by TaskBillTypeFilterServiceImpl on a FilterColumns
 * task list page, with one method per list kind. Options are the task bills of the centre named in
 * the page cache, narrowed to the user group's bill types when those are cached.
 */
package kd.ssc.task.service.filter.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskBillTypeFilterServiceImplTest {
    private final FilterColumns page = new FilterColumns();

    private String run(String method) {
        return page.column("billtype", "TaskBillTypeFilterServiceImpl." + method);
    }

    @Test
    void auditOffersTheCentresBillTypesOrUnlimited() {
        page.open("", "sscid.id 100000");
        assertTrue(run("invokeAudit").startsWith("column billtype: options [301 Trip, 302 Fee]\n"));
        page.open("", "sscid.id 100003");
        // Centre 100003 has no bills, so only an unlimited entry with an empty value is offered.
        // With no centre cached at all, the options are empty.
        assertTrue(run("invokeQuality").startsWith("column billtype: options [ 不限]\n"));
        page.open("");
        assertTrue(run("invokeAudit").startsWith("column billtype: options []\n"));
    }

    @Test
    void auditAdminNarrowsToTheUserGroupsBillTypesAndAppliesThePresetOnce() {
        page.open("", "sscid 100000", "taskManager_Usergroup_Taskbill [302]", "billtypeid 302");
        String shown = run("invokeAuditAdmin");
        // Admin reads the centre from sscid, not sscid.id. The preset billtypeid becomes the
        // default and is removed from the cache, so it applies only once.
        assertTrue(shown.startsWith("column billtype: options [302 Fee]; default \"302\"\n"), shown);
        assertTrue(shown.endsWith("page cache: {sscid=100000, taskManager_Usergroup_Taskbill=[302]}"), shown);
    }

    @Test
    void qualityListReadsItsOwnCentreKey() {
        // The quality list reads CACHE_QUALITYCHECKMANAGEMENT_SSCID (100000) and ignores sscid.id.
        // Group types 301 and 303 narrow the options to 301, since 303 belongs to centre 100001.
        page.open("", "sscid.id 100001", "CACHE_QUALITYCHECKMANAGEMENT_SSCID 100000", "taskManager_Usergroup_Taskbill [301, 303]");
        assertTrue(run("invokeQualityList").startsWith("column billtype: options [301 Trip]\n"));
    }
}
