package kd.ssc.task.service.filter;

import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * Rebuilds one common-filter column of a task list, for each kind of page that shows one.
 */
public interface TaskCommonFilterService {
    /** 任务审核平台：任务列表 */
    void invokeAudit(CommonFilterDTO commonFilterDTO);

    /** 任务质检平台：任务列表 */
    void invokeQuality(CommonFilterDTO commonFilterDTO);

    /** 任务审核平台：管理员任务管理 */
    void invokeAuditAdmin(CommonFilterDTO commonFilterDTO);

    /** 质检管理：质检池任务列表 */
    void invokeQualityList(CommonFilterDTO commonFilterDTO);
}
