/*
 * Checks the shared-centre filter column, which writes the centre keys the other columns later
 * read from the page cache. Audit and quality offer the user's permitted organisations except
 * 100001. Admin offers the centres of the user's enabled groups whose duty type matches the app,
 * and the quality list keeps its own cache key. When no centre is found, the runner ends its
 * output with no right.
 */
package kd.ssc.task.service.filter.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.stub.Store;

class TaskSscIdFilterServiceImplTest {
    private final FilterColumns page = new FilterColumns();

    private String run(String method) {
        return page.column("sscid", "TaskSscIdFilterServiceImpl." + method);
    }

    @Test
    void auditOffersThePermittedCentresButHrAndCachesTheUsersOwn() {
        String shown = page.open("").column("sscid", "TaskSscIdFilterServiceImpl.invokeAudit");
        // The default is the user's own org 100003. The offered ids are cached as a JSON list in
        // myTaskListSscStr and the default in sscid.id.
        assertTrue(shown.startsWith("column sscid: options [100000 FI, 100002 NoDuty, 100003 GM]; default \"100003\"\n"), shown);
        assertTrue(shown.endsWith("page cache: {myTaskListSscStr=[\"100000\",\"100002\",\"100003\"], sscid.id=100003}"), shown);
    }

    @Test
    void auditKeepsTheCachedCentreAndMakesItTheDefaultOnceWhenAsked() {
        page.open("", "sscid.id 100000");
        // A cached sscid.id is kept, and quality sets no default.
        assertTrue(run("invokeQuality").startsWith("column sscid: options [100000 FI, 100002 NoDuty, 100003 GM]\n"));
        page.cache("isSscid true");
        // isSscid true makes audit use the cached centre as its default, and the flag is reset to
        // false so this happens only once.
        assertTrue(run("invokeAudit").contains("default \"100000\"\npage cache: {isSscid=false, "));
    }

    @Test
    void auditWithoutACentreHasNoRight() {
        // With only 100001 permitted nothing is offered; the default and the cached sscid.id
        // become -1.
        Store.load(FilterColumns.DATA.replace("[100000, 100001, 100002, 100003]", "[100001]"));
        String shown = page.open("").column("sscid", "TaskSscIdFilterServiceImpl.invokeAudit");
        assertTrue(shown.contains("options []; default \"-1\"\n"), shown);
        assertTrue(shown.endsWith("sscid.id=-1}\nno right"), shown);
    }

    @Test
    void auditAdminOffersTheCentresOfTheUsersGroupsOfTheAppsType() {
        assertTrue(page.open("").column("sscid", "TaskSscIdFilterServiceImpl.invokeAuditAdmin")
                .startsWith("column sscid: options [100000 FI]; default \"100000\"; def \"100000\"; must input\n"
                        + "page cache: {isfirstSetSSC=false, sscid=100000}"));
        assertTrue(page.open("cusAppId=hstc").column("sscid", "TaskSscIdFilterServiceImpl.invokeAuditAdmin")
                .startsWith("column sscid: options [100001 HR]; default \"100001\""));
        // Coming from the index, the cached sscid 100002 is the default even though it is not
        // among the options.
        page.open("", "is_firsttime_from_index true", "sscid 100002");
        assertTrue(run("invokeAuditAdmin").startsWith("column sscid: options [100000 FI]; default \"100002\"; def \"100002\"; must input\n"
                + "page cache: {is_firsttime_from_index=true, sscid=100002}"));
    }

    @Test
    void auditAdminWithoutAGroupCentreHasNoRight() {
        // User 1002 belongs to no group, so nothing is offered or cached.
        Store.load(FilterColumns.DATA.replace("\"id\": 1001, \"orgId\"", "\"id\": 1002, \"orgId\""));
        assertTrue(page.open("").column("sscid", "TaskSscIdFilterServiceImpl.invokeAuditAdmin").endsWith("page cache: {}\nno right"));
    }

    @Test
    void qualityListTakesTheSampleLibrarysCentreOrTheDefaultOnce() {
        page.open("sources=qualitysamplelibrary qualitysscid:=[100000]");
        // From the sample library, the qualitysscid parameter's id becomes the default and is
        // cached. A cached centre without the sample library sets no default.
        assertTrue(run("invokeQualityList").endsWith("default \"100000\"; must input\npage cache: {CACHE_QUALITYCHECKMANAGEMENT_SSCID=100000}"));
        page.open("", "CACHE_QUALITYCHECKMANAGEMENT_SSCID 100002");
        assertTrue(run("invokeQualityList").startsWith("column sscid: options [100000 FI]; must input\n"));
    }

    @Test
    void qualityListWithoutACentreCachesMinusOne() {
        // Permitting only 100001 and 100003 gives the quality list no centre, so it caches -1.
        Store.load(FilterColumns.DATA.replace("[100000, 100001, 100002, 100003]", "[100001, 100003]"));
        assertTrue(page.open("").column("sscid", "TaskSscIdFilterServiceImpl.invokeQualityList")
                .endsWith("options []; must input\npage cache: {CACHE_QUALITYCHECKMANAGEMENT_SSCID=-1}\nno right"));
    }
}
