/*
 * Checks the pool type column, which every method marks as must input. Audit and quality offer
 * processing and completed, and admin and the quality list add a to-be-distributed pool. Admin
 * also adds the image upload pool when the centre has image bills. The default comes from the page
 * cache, the index page parameters, a scheme filter or the sample library's pooltype parameter.
 */
package kd.ssc.task.service.filter.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskPoolTypeFilterServiceImplTest {
    private final FilterColumns page = new FilterColumns();

    private String run(String method) {
        return page.column("pooltype", "TaskPoolTypeFilterServiceImpl." + method);
    }

    @Test
    void auditOffersProcessingAndCompleteWithTheDefaultFromIndexOrScheme() {
        assertTrue(page.open("").column("pooltype", "TaskPoolTypeFilterServiceImpl.invokeAudit")
                .startsWith("column pooltype: options [1 处理中, 2 已完成]; default \"1\"; must input\n"));
        // When opened first from the sales index with item 3, the default becomes completed, 2.
        page.open("tasksaleindex_item=3", "is_firsttime_from_index TaskSalesIndexPlugin");
        assertTrue(run("invokeAudit").contains("; default \"2\"; must input\n"));
        // A scheme filter with a cached pooltype wins over the index, so the cached 1 is the
        // default.
        page.open("tasksaleindex_item=3", "is_firsttime_from_index TaskSalesIndexPlugin", "isSchemeFilter true", "pooltype 1");
        assertTrue(run("invokeAudit").contains("; default \"1\"; must input\n"));
    }

    @Test
    void qualityOffersTwoPoolsWithTheCachedOneAsDefault() {
        page.open("", "pooltype 2");
        assertTrue(run("invokeQuality").startsWith("column pooltype: options [1 处理中, 2 已完成]; default \"2\"; must input\n"));
    }

    @Test
    void auditAdminOffersTheImagePoolOnlyForACentreWithImageBills() {
        page.open("", "sscid 100001");
        // Centre 100001 has no image bills. For 100000, a cached billTypeJson of 302, whose
        // isuseimage is false, also keeps pool 3 out. Without it, bill 301's images add pool 3,
        // and coming from the index makes the cached pooltype 1 the default instead of 0.
        assertTrue(run("invokeAuditAdmin").startsWith("column pooltype: options [0 待分配, 1 处理中, 2 已完成]; default \"0\"; must input\n"));
        page.open("", "sscid 100000", "billTypeJson [302]");
        assertTrue(run("invokeAuditAdmin").startsWith("column pooltype: options [0 待分配, 1 处理中, 2 已完成]; default \"0\""));
        page.open("", "sscid 100000", "is_firsttime_from_index true", "pooltype 1");
        assertTrue(run("invokeAuditAdmin").startsWith("column pooltype: options [0 待分配, 1 处理中, 2 已完成, 3 待上传影像]; default \"1\""));
    }

    @Test
    void qualityListTakesTheSampleLibrarysPoolsOrCachesToBeDistributed() {
        page.open("sources=qualitysamplelibrary");
        String shown = run("invokeQualityList");
        // From the sample library with no pooltype parameter, the default is 0 and is cached. A
        // pooltype list parameter instead gives several defaults and caches nothing.
        assertTrue(shown.startsWith("column pooltype: options [0 待分配, 1 处理中, 2 已完成]; default \"0\"; must input\n"), shown);
        assertTrue(shown.endsWith("page cache: {pooltype=0}"), shown);
        page.open("sources=qualitysamplelibrary pooltype:=[\"1\",\"2\"]");
        assertTrue(run("invokeQualityList").startsWith("column pooltype: options [0 待分配, 1 处理中, 2 已完成]; defaults [1, 2]; must input\n"
                + "page cache: {}"));
    }
}
