/*
 * Narrows the task-state drop-down of a task list filter to the states that fit the current pool
 * and page, and sets its default selection. The audit and admin entry points start from every task
 * state, take out the states the pool should keep, and delete combo items whose value is still in
 * that leftover list. The quality page filters by pool and cached state. The quality-list page
 * keeps only a whitelist held in the needStates field. Pool type, center id, bill and task type
 * ids and the requested state are read from the page cache, and when the page is opened from
 * TaskSalesIndexPlugin a statistic item picks preset default states.
 */
package kd.ssc.task.service.filter.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.field.ComboItem;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.business.helper.DutyManageDataHelper;
import kd.ssc.task.common.TaskPropertyEnum;
import kd.ssc.task.common.TaskTypeUtil;
import kd.ssc.task.image.SscImageServiceUtil;
import kd.ssc.task.service.filter.TaskCommonFilterService;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * 过滤服务，state（状态）参数处理
 *
 */
public class TaskStateFilterServiceImpl implements TaskCommonFilterService {

    /**
     * Stays null until invokeQualityList sees a known pool type; later calls on the same instance
     * with an unmatched pool type reuse the last list.
     */
    private List<String> needStates = null;

    /**
     * 任务审核平台：任务列表
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeAudit(CommonFilterDTO commonFilterDTO) {
        // Read from "sscid.id" here, while the admin page reads "sscid"; it must be numeric on the
        // processing pool because it goes through Long.valueOf.
        String sscId = commonFilterDTO.getPageCache().get("sscid.id");
        String billTypeJson = commonFilterDTO.getPageCache().get("billTypeJson");
        List<Long> billTypeIdList = new ArrayList<>();
        if (StringUtils.isNotEmpty(billTypeJson)) {
            // The raw List cast leaves element types to the JSON content; the list is only passed
            // on to the image display check.
            billTypeIdList = SerializationUtils.fromJsonString(billTypeJson, List.class);
        }
        String poolType = commonFilterDTO.getPageCache().get("pooltype");
        CommonFilterColumn commonFilterColumn = commonFilterDTO.getCommonFilterColumn();
        List<ComboItem> comboItems = commonFilterColumn.getComboItems();
        //获取所有的任务状态
        List<String> noNeedStates = TaskStateEnum.getAllTaskState();
        //待处理
        if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
            // Called only for the processing pool, so the other pools never need a valid sscId.
            boolean displayImage = SscImageServiceUtil.imageDisplayCtrl(Long.valueOf(sscId), billTypeIdList);
            if (displayImage){
                //如果图像控制是开，保留待审核、已暂停、待扫描、待补传状态
                noNeedStates.removeAll(Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.PAUSE.getValue()
                        , TaskStateEnum.RESCAN.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue()));
            }else {
                //否则只保留待审核、已暂停
                noNeedStates.removeAll(Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.PAUSE.getValue()));
            }
        }
        //已完成
        else if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
            // Only the two audit result states stay in the completed pool.
            noNeedStates.removeAll(Arrays.asList(TaskStateEnum.AUDIT_PASSED.getValue(), TaskStateEnum.AUDIT_NOTPASSED.getValue()));
        }
        //如果不需要的状态集合不为空，去除不需要的状态
        if (CollectionUtils.isNotEmpty(noNeedStates)) {
            // When poolType matches neither branch, noNeedStates still holds every state, so every
            // combo item whose value is a task state is removed.
            comboItems.removeIf(p -> noNeedStates.contains(p.getValue()));
        }

        String fromIndex = commonFilterDTO.getPageCache().get("is_firsttime_from_index");
        String statisticalItem = commonFilterDTO.getPageCache().get("tasksaleindex_item");
        // Only when the page is opened from TaskSalesIndexPlugin does the statistic item in
        // tasksaleindex_item choose the default.
        if ("TaskSalesIndexPlugin".equals(fromIndex)) {
            // Earlier defaults are cleared first so a preset is not merged with an older
            // selection.
            if (commonFilterColumn.getDefaultValues() != null) {
                commonFilterColumn.getDefaultValues().clear();
                commonFilterColumn.setDefaultValue(null);
            }
            List<Object> defaultValues = new ArrayList<>(2);
            // "3" sets an empty default list, "4" leaves the cleared default, "1" preselects two
            // states, and "0" and "2" select one state each; any other value leaves the default
            // cleared.
            if ("3".equals(statisticalItem)) {//全部
                commonFilterColumn.setDefaultValues(defaultValues);
            } else if ("4".equals(statisticalItem)) {
                //不设置默认值
            } else if ("1".equals(statisticalItem)) {
                defaultValues.add(TaskStateEnum.TO_BE_AUDIT.getValue());
                defaultValues.add(TaskStateEnum.REUPLOAD_IMAGE.getValue());
                commonFilterColumn.setDefaultValues(defaultValues);
            } else if ("0".equals(statisticalItem)) {
                commonFilterColumn.setDefaultValue(TaskStateEnum.PAUSE.getValue());
            } else if ("2".equals(statisticalItem)) {
                commonFilterColumn.setDefaultValue(TaskStateEnum.RESCAN.getValue());
            }
        }
    }

    /**
     * 任务质检平台：任务列表
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeQuality(CommonFilterDTO commonFilterDTO) {
        String poolType = commonFilterDTO.getPageCache().get("pooltype");
        String state = commonFilterDTO.getPageCache().get("state");
        CommonFilterColumn commonFilterColumn = commonFilterDTO.getCommonFilterColumn();
        List<ComboItem> comboItems = commonFilterColumn.getComboItems();
        if (StringUtils.isNotEmpty(poolType)) {
            List<String> quaStateProcess = Arrays.asList(TaskStateEnum.CHECKING.getValue(), TaskStateEnum.RECTIFYING.getValue(),
                    TaskStateEnum.REVIEW.getValue(), TaskStateEnum.PAUSE_CHECKING.getValue(),
                    TaskStateEnum.PAUSE_RECTIFYING.getValue(), TaskStateEnum.PAUSE_REVIEW.getValue());
            //如果是待处理池并且状态不是待跟进，只保留质检处理中的状态
            if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType) && !TaskStateEnum.TO_BE_TRACKED.getValue().equals(state)) {
                // The processing pool keeps only the six in-progress quality states, unless the
                // cached state is to-be-tracked; that case reaches the third branch, which
                // replaces the options.
                comboItems.removeIf(p -> !quaStateProcess.contains(p.getValue()));
            }
            //如果是已完成池里面，默认是质检完成
            else if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
                // The completed pool gets the fixed two-option list with quality-check-completed
                // preselected and input made mandatory.
                resetComboItems(commonFilterColumn, true, TaskStateEnum.QUA_CHECK_COMPLETED.getValue());
            }
            //如果状态为待跟进，默认是待跟进状态
            else if (TaskStateEnum.TO_BE_TRACKED.getValue().equals(state)) {
                // Reached for any non-empty pool type other than complete when the cached state is
                // to-be-tracked, including the processing pool.
                resetComboItems(commonFilterColumn, true, TaskStateEnum.TO_BE_TRACKED.getValue());
            }
        }

        String fromIndex = commonFilterDTO.getPageCache().get("is_firsttime_from_index");
        String statisticalItem = commonFilterDTO.getPageCache().get("tasksaleindex_item");
        if ("TaskSalesIndexPlugin".equals(fromIndex)) {
            if (commonFilterColumn.getDefaultValues() != null) {
                commonFilterColumn.getDefaultValues().clear();
                commonFilterColumn.setDefaultValue(null);
            }
            List<Object> defaultValues = new ArrayList<>(2);
            // A switch on a null String throws NullPointerException, so tasksaleindex_item must be
            // present here; unlisted items such as "8" fall to default and set an empty default
            // list.
            switch (statisticalItem) {
                case "5":
                    //质检中
                    defaultValues.add(TaskStateEnum.CHECKING.getValue());
                    break;
                case "10":
                    //质检已暂停
                    defaultValues.add(TaskStateEnum.PAUSE_CHECKING.getValue());
                    defaultValues.add(TaskStateEnum.PAUSE_RECTIFYING.getValue());
                    defaultValues.add(TaskStateEnum.PAUSE_REVIEW.getValue());
                    break;
                case "6":
                    //整改中
                    defaultValues.add(TaskStateEnum.RECTIFYING.getValue());
                    break;
                case "7":
                    //复核中
                    defaultValues.add(TaskStateEnum.REVIEW.getValue());
                    break;
                case "9":
                    //质检已完成
                    defaultValues.add(TaskStateEnum.QUA_CHECK_COMPLETED.getValue());
                    break;
                default:
                    break;
            }
            commonFilterColumn.setDefaultValues(defaultValues);
        }
    }

    /**
     * 重新设置下拉框的选项
     *
     * @param commonFilterColumn
     * @param isMustInput        是否必录
     * @param defaultVal         默认选中项
     */
    private void resetComboItems(CommonFilterColumn commonFilterColumn, boolean isMustInput, String defaultVal) {
        List<ComboItem> comboItems = commonFilterColumn.getComboItems();
        // The options are replaced rather than filtered, so the column always ends with exactly
        // to-be-tracked and quality-check-completed, in that order.
        comboItems.clear();
        comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.TO_BE_TRACKED.getName()), TaskStateEnum.TO_BE_TRACKED.getValue()));
        comboItems.add(new ComboItem(new LocaleString(TaskStateEnum.QUA_CHECK_COMPLETED.getName()), TaskStateEnum.QUA_CHECK_COMPLETED.getValue()));
        // Both callers pass true, so the column becomes mandatory whenever the options are reset.
        commonFilterColumn.setMustInput(isMustInput);
        commonFilterColumn.setDefaultValue(defaultVal);
    }

    /**
     * 任务审核平台：管理员任务管理
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeAuditAdmin(CommonFilterDTO commonFilterDTO) {
        String poolType = commonFilterDTO.getPageCache().get("pooltype");
        // Uses the "sscid" key written by the admin center filter; it is parsed as a long in the
        // processing and completed pools.
        String sscId = commonFilterDTO.getPageCache().get("sscid");
        String billTypeJson = commonFilterDTO.getPageCache().get("billTypeJson");
        // Stays an empty list when no JSON is cached, and the image check then gets no bill types.
        List<Long> billTypeIdList = new ArrayList<>();
        if (StringUtils.isNotEmpty(billTypeJson)) {
            billTypeIdList = SerializationUtils.fromJsonString(billTypeJson, List.class);
        }
        String taskTypeJson = commonFilterDTO.getPageCache().get("taskTypeJson");
        List<Long> taskTypeIDList = new ArrayList<>();
        if (StringUtils.isNotEmpty(taskTypeJson)) {
            taskTypeIDList = SerializationUtils.fromJsonString(taskTypeJson, List.class);
        }
        List<ComboItem> comboItems = commonFilterDTO.getCommonFilterColumn().getComboItems();
        List<String> noNeedStates = TaskStateEnum.getAllTaskState();
        //待上传影像
        if (TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue().equals(poolType)) {
            // The image-upload pool keeps only its single matching state.
            noNeedStates.removeAll(Collections.singletonList(TaskStateEnum.TO_UPLOAD_IMAGE.getValue()));
        }
        //待分配
        else if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
            noNeedStates.removeAll(Arrays.asList(TaskStateEnum.TO_BE_DIS.getValue(), TaskStateEnum.DIS_EXCEPTION.getValue()
                    , TaskStateEnum.RECYCLE.getValue()));
        }
        //待处理
        else if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
            boolean displayImage = SscImageServiceUtil.imageDisplayCtrl(Long.valueOf(sscId), billTypeIdList);
            if (displayImage){
                //如果图像控制是开，保留待审核、已暂停、待扫描、待补传状态
                noNeedStates.removeAll(Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.PAUSE.getValue()
                        , TaskStateEnum.RESCAN.getValue(), TaskStateEnum.REUPLOAD_IMAGE.getValue()));
            }else {
                //否则只保留待审核、已暂停
                noNeedStates.removeAll(Arrays.asList(TaskStateEnum.TO_BE_AUDIT.getValue(), TaskStateEnum.PAUSE.getValue()));
            }
        }
        //已完成
        else if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {

            // For the completed pool, the kept states depend on this center's type.
            String sscType = DutyManageDataHelper.getSSCType(Long.parseLong(sscId));
            if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                if (CollectionUtils.isNotEmpty(taskTypeIDList)) {
                    // A set keeps terminated from counting twice. For example, task types with
                    // both handle and approve properties keep processed, terminated, audit passed
                    // and not passed; if no property matches, the set stays empty and every state
                    // item is removed.
                    Set<String> needStateSet = new HashSet<>();
                    if (TaskTypeUtil.containTaskProperty(taskTypeIDList, TaskPropertyEnum.HANDLE_TASK)) {
                        needStateSet.add(TaskStateEnum.PROCESSED.getValue());
                        needStateSet.add(TaskStateEnum.TERMINATED.getValue());
                    }
                    if (TaskTypeUtil.containTaskProperty(taskTypeIDList, TaskPropertyEnum.APPROVETASK)
                            || TaskTypeUtil.containTaskProperty(taskTypeIDList, TaskPropertyEnum.INQUIRY_TASK)) {
                        needStateSet.add(TaskStateEnum.AUDIT_PASSED.getValue());
                        needStateSet.add(TaskStateEnum.AUDIT_NOTPASSED.getValue());
                        needStateSet.add(TaskStateEnum.TERMINATED.getValue());
                    }
                    noNeedStates.removeAll(needStateSet);
                } else {
                    // HR centers with no cached task types keep all four completed states.
                    noNeedStates.removeAll(Arrays.asList(TaskStateEnum.AUDIT_PASSED.getValue(),
                            TaskStateEnum.AUDIT_NOTPASSED.getValue(),
                            TaskStateEnum.PROCESSED.getValue(),
                            TaskStateEnum.TERMINATED.getValue()));
                }
            } else {
                noNeedStates.removeAll(Arrays.asList(TaskStateEnum.AUDIT_PASSED.getValue(), TaskStateEnum.AUDIT_NOTPASSED.getValue()));
            }
        }
        //如果不需要的状态集合不为空，去除不需要的状态
        if (CollectionUtils.isNotEmpty(noNeedStates)) {
            // Items are removed from the column's own list, so the narrowing shows directly in the
            // filter.
            comboItems.removeIf(p -> noNeedStates.contains(p.getValue()));
        }
        String state = commonFilterDTO.getPageCache().get("state");
        // The requested state becomes the default only if it was not filtered out, and it is then
        // dropped from the cache so it applies once.
        if (state != null && !noNeedStates.contains(state)) {
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(state);
            commonFilterDTO.getPageCache().remove("state");
        }

    }

    /**
     * 质检管理：质检池中的 待处理、已处理、已完成(质检抽样池)任务列表
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeQualityList(CommonFilterDTO commonFilterDTO) {
        String poolType = commonFilterDTO.getPageCache().get("pooltype");
        List<ComboItem> comboItems = commonFilterDTO.getCommonFilterColumn().getComboItems();
        //待分配
        if (TaskPoolTypeEnum.TO_BE_DIS.getValue().equals(poolType)) {
            // The to-be-distributed pool allows four states, including manual distribution.
            needStates = Arrays.asList(TaskStateEnum.TO_BE_DIS.getValue(), TaskStateEnum.TO_BE_MANUAL_DIS.getValue(),
                    TaskStateEnum.DIS_EXCEPTION.getValue(), TaskStateEnum.RECYCLE.getValue());
        }
        //待处理
        else if (TaskPoolTypeEnum.PROCESSING.getValue().equals(poolType)) {
            needStates = Arrays.asList(TaskStateEnum.CHECKING.getValue(), TaskStateEnum.RECTIFYING.getValue(),
                    TaskStateEnum.REVIEW.getValue(), TaskStateEnum.PAUSE_CHECKING.getValue(),
                    TaskStateEnum.PAUSE_RECTIFYING.getValue(), TaskStateEnum.PAUSE_REVIEW.getValue());
        }
        //已完成
        else if (TaskPoolTypeEnum.COMPLETE.getValue().equals(poolType)) {
            // The completed pool allows quality-check-completed and discard only.
            needStates = Arrays.asList(TaskStateEnum.QUA_CHECK_COMPLETED.getValue(), TaskStateEnum.DISCARD.getValue());
        }
        // With no list ever set, nothing is removed and every option stays.
        if (needStates != null) {
            // Whitelist filtering: any item whose value is not in needStates is removed.
            comboItems.removeIf(p -> !needStates.contains(p.getValue()));
        }
    }

}
