/*
 * Tests which task states TaskStateFilterServiceImpl offers in the "state" filter column, and
 * which it preselects. Each case opens the page with key-value settings (pool type, centre, task
 * or bill types, a cached state, index-page flags), then runs one service method and checks the
 * rendered column text. The options depend on the method and those settings.
 */
package kd.ssc.task.service.filter.impl;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TaskStateFilterServiceImplTest {
    /**
     * JUnit makes a new instance per test method, so each test gets a fresh page, and each case
     * reopens it before running.
     */
    private final FilterColumns page = new FilterColumns();

    /**
     * Qualifies the method with the service class and returns the column's rendered text, which
     * starts with "column state: options [...]" and may list defaults, "must input" and the page
     * cache.
     */
    private String run(String method) {
        return page.column("state", "TaskStateFilterServiceImpl." + method);
    }

    @Test
    void auditOffersTheImageStatesOnlyForImageBills() {
        page.open("", "sscid.id 100000", "pooltype 1");
        assertTrue(run("invokeAudit").startsWith("column state: options [1 待处理, 2 已暂挂, 3 待扫描, 4 影像重传]\n"));
        // Adding bill type 302 to the same centre and pool drops the last two states, 3 and 4.
        page.open("", "sscid.id 100000", "pooltype 1", "billTypeJson [302]");
        assertTrue(run("invokeAudit").startsWith("column state: options [1 待处理, 2 已暂挂]\n"));
    }

    @Test
    void auditOffersTheCompleteStatesAndTheIndexItemsDefaults() {
        page.open("", "pooltype 2", "is_firsttime_from_index TaskSalesIndexPlugin", "tasksaleindex_item 0");
        assertTrue(run("invokeAudit").startsWith("column state: options [6 审批通过, 7 审批不通过]; default \"2\"\n"));
        page.open("", "sscid.id 100000", "pooltype 1", "is_firsttime_from_index TaskSalesIndexPlugin", "tasksaleindex_item 1");
        assertTrue(run("invokeAudit").contains("影像重传]; defaults [1, 4]\n"));
    }

    @Test
    void qualityOffersTheCheckingStatesOrResetsToTrackedAndCompleted() {
        page.open("", "pooltype 1", "is_firsttime_from_index TaskSalesIndexPlugin", "tasksaleindex_item 10");
        assertTrue(run("invokeQuality").startsWith("column state: options [16 质检中, 17 质检暂挂, 18 整改中, 19 整改暂挂, 20 复核中, 21 复核暂挂]; "
                + "defaults [17, 19, 21]\n"));
        page.open("", "pooltype 2");
        assertTrue(run("invokeQuality").startsWith("column state: options [15 待跟踪, 22 质检完成]; default \"22\"; must input\n"));
        page.open("", "pooltype 1", "state 15");
        assertTrue(run("invokeQuality").startsWith("column state: options [15 待跟踪, 22 质检完成]; default \"15\"; must input\n"));
    }

    @Test
    void auditAdminOffersTheCompleteStatesByCentreTypeAndTaskProperty() {
        page.open("", "sscid 100001", "pooltype 2", "taskTypeJson [402]");
        assertTrue(run("invokeAuditAdmin").startsWith("column state: options [8 已处理, 9 已终止]\n"));
        page.open("", "sscid 100001", "pooltype 2", "taskTypeJson [401]");
        assertTrue(run("invokeAuditAdmin").startsWith("column state: options [6 审批通过, 7 审批不通过, 9 已终止]\n"));
        page.open("", "sscid 100001", "pooltype 2");
        assertTrue(run("invokeAuditAdmin").startsWith("column state: options [6 审批通过, 7 审批不通过, 8 已处理, 9 已终止]\n"));
        // Centre 100000 offers only 6 and 7 even for task type 402, which under centre 100001
        // gives 8 and 9 instead.
        page.open("", "sscid 100000", "pooltype 2", "taskTypeJson [402]");
        assertTrue(run("invokeAuditAdmin").startsWith("column state: options [6 审批通过, 7 审批不通过]\n"));
    }

    @Test
    void auditAdminDefaultsToTheCachedStateOnceWhenItIsOffered() {
        page.open("", "pooltype 0", "state 11");
        String shown = run("invokeAuditAdmin");
        assertTrue(shown.startsWith("column state: options [0 待分配, 11 分配异常, 12 已回收]; default \"11\"\n"), shown);
        assertTrue(shown.endsWith("page cache: {pooltype=0}"), shown);
        page.open("", "pooltype 3", "state 11");
        assertTrue(run("invokeAuditAdmin").startsWith("column state: options [5 待上传影像]\npage cache: {pooltype=3, state=11}"));
    }

    @Test
    void qualityListOffersThePoolsStates() {
        page.open("", "pooltype 0");
        assertTrue(run("invokeQualityList").startsWith("column state: options [0 待分配, 10 待手工分配, 11 分配异常, 12 已回收]\n"));
        page.open("", "pooltype 2");
        assertTrue(run("invokeQualityList").startsWith("column state: options [14 已废弃, 22 质检完成]\n"));
    }
}
