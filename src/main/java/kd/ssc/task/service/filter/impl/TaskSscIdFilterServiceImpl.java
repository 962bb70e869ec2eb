/*
 * Fills the shared-service-center drop-down of a task list filter on four task pages and picks its
 * default center. Each entry point builds a main-organization permission filter for its own
 * entity, loads matching bos_org rows as combo items, on some pages narrows them by user group,
 * and then drops centers of excluded types through filterSscBySscType. The chosen center is kept
 * in the page cache under a page-specific key, so later calls reuse it instead of choosing again.
 * When no center is available, the DTO is flagged with setRight(false).
 */
package kd.ssc.task.service.filter.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.enums.approveRebuild.AppTypeEnum;
import kd.ssc.task.business.helper.DutyManageDataHelper;
import kd.ssc.task.common.CommonFilterUtil;
import kd.ssc.task.helper.ComboItemHelper;
import kd.ssc.task.helper.FormShowParameterHelper;
import kd.ssc.task.service.filter.TaskCommonFilterService;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * 过滤服务，sscId（共享中心）参数处理
 */
public class TaskSscIdFilterServiceImpl implements TaskCommonFilterService {

    public static final Log log = LogFactory.getLog(TaskSscIdFilterServiceImpl.class);
    /**
     * 任务审核平台：任务列表
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeAudit(CommonFilterDTO commonFilterDTO) {
        List<ComboItem> sscItems;
        // This is null only before a center has been stored for this page, and the branch at the
        // end relies on that to tell the first open from a later refresh.
        String ssc = commonFilterDTO.getPageCache().get("sscid.id");
        IDataEntityProperty basedataProp = commonFilterDTO.getFc().getEntityType().findProperty(commonFilterDTO.getFc().getEntityType().getMainOrg());
        // The permission filter is built against the task_task entity and the DTO's app id; the
        // admin and quality-list pages pass their own entity names.
        QFilter mainOrgFilter = PermissionFilterUtil.getMainOrgFilter((BasedataProp) basedataProp, "task_task", commonFilterDTO.getAppId());
        sscItems = CommonFilterUtil.getComboItems("bos_org", mainOrgFilter);
        List<String> sscTypeList = new ArrayList<>();
        sscTypeList.add(SSCTypeEnum.HR.getValue());
        // filterSscBySscType removes matching types in place, so the same list instance is later
        // set on the column and cached.
        filterSscBySscType(sscItems, sscTypeList);
        commonFilterDTO.getCommonFilterColumn().setComboItems(sscItems);
        //将可选共享中心的集合缓存到页面
        commonFilterDTO.getPageCache().put("myTaskListSscStr", SerializationUtils.toJsonString(sscItems.stream().map(ComboItem::getValue).collect(Collectors.toList())));

        if (ssc == null) {
            // ComboItemHelper picks a center from the remaining items using the current request
            // org id, and "-1" is checked right below as the no-center result.
            String sscId = ComboItemHelper.getSscId(sscItems, RequestContext.get().getOrgId());
            //首次打开时设置初始共享中心
            commonFilterDTO.getPageCache().put("sscid.id", sscId);
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(sscId);
            if ("-1".equals(sscId)) {
                // With no usable center, the DTO is flagged through setRight(false) while "-1" is
                // still cached and shown as the default.
                commonFilterDTO.setRight(false);
            }
        } else {
            // The cached center is written back unchanged, so the key keeps the user's earlier
            // choice across calls.
            commonFilterDTO.getPageCache().put("sscid.id", ssc);
            String isScheme = commonFilterDTO.getPageCache().get("isSchemeFilter");
            String isSsc = commonFilterDTO.getPageCache().get("isSscid");
            // A scheme filter being applied, or a pending isSscid request, pushes the cached
            // center back into the column default.
            if ("true".equals(isScheme)) {
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(ssc);
            }
            if ("true".equals(isSsc)) {
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(ssc);
                // The flag is reset to "false" so this forced default applies once per isSscid
                // request, while the isSchemeFilter path reapplies it on every call where that
                // flag is "true".
                commonFilterDTO.getPageCache().put("isSscid", "false");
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
        //与任务审核平台任务列表的处理相同
        invokeAudit(commonFilterDTO);
    }

    /**
     * 任务审核平台：管理员任务管理
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeAuditAdmin(CommonFilterDTO commonFilterDTO) {
        IDataEntityProperty basedataProp = commonFilterDTO.getFc().getEntityType().findProperty(commonFilterDTO.getFc().getEntityType().getMainOrg());
        QFilter mainOrgFilter = PermissionFilterUtil.getMainOrgFilter((BasedataProp) basedataProp, "task_administrate", commonFilterDTO.getAppId());
        List<ComboItem> sscItems = CommonFilterUtil.getComboItems("bos_org", mainOrgFilter);
        //用户组权限过滤共享中心
        sscItems = CommonFilterUtil.handleUserGroupFilter(sscItems, true, commonFilterDTO);
        IFormView formView = commonFilterDTO.getFormView();
        String appId = formView.getFormShowParameter().getAppId();
        // A non-empty cusAppId overrides the form's app id, and the resulting id decides which
        // center types are removed below.
        String cusAppId = formView.getFormShowParameter().getCustomParam("cusAppId");
        if (StringUtils.isNotEmpty(cusAppId)){
            appId = cusAppId;
        }

        // For HSTC, both GM and FI centers are removed, and because filterSscBySscType treats
        // untyped centers as GM, those go too; every other app removes only HR centers.
        boolean isHstc = AppTypeEnum.HSTC.getValue().equals(appId);
        if (isHstc){
            List<String> sscTypeList = new ArrayList<>();
            sscTypeList.add(SSCTypeEnum.GM.getValue());
            sscTypeList.add(SSCTypeEnum.FI.getValue());
            filterSscBySscType(sscItems, sscTypeList);
        }else {
            List<String> sscTypeList = new ArrayList<>();
            sscTypeList.add(SSCTypeEnum.HR.getValue());
            filterSscBySscType(sscItems, sscTypeList);
        }

        // The column is mandatory whether or not any center survives the filtering.
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);
        if (sscItems.size() > 0) {
            //清除之前的选项
            List<ComboItem> comboItemList = commonFilterDTO.getCommonFilterColumn().getComboItems();
            // Old options are cleared before the filtered list is set, so none from an earlier
            // call remain.
            comboItemList.clear();
            commonFilterDTO.getCommonFilterColumn().setComboItems(sscItems);
            String sscid = commonFilterDTO.getPageCache().get("sscid");
            //首次从首页打开
            if ("true".equals(commonFilterDTO.getPageCache().get("is_firsttime_from_index"))) {
                // When the page is opened from the index, the center already cached under "sscid"
                // becomes the default and the method returns before any new choice.
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(sscid);
                commonFilterDTO.getCommonFilterColumn().setDefValue(sscid);
                return;
            }
            // A center is chosen only on the first call for this page or while a scheme filter
            // applies; storing isfirstSetSSC as "false" marks later calls, which leave the column
            // default as it is.
            if (null == commonFilterDTO.getPageCache().get("isfirstSetSSC")
                    || "true".equals(commonFilterDTO.getPageCache().get("isSchemeFilter"))) {
                sscid = ComboItemHelper.getSscId(sscItems, RequestContext.get().getOrgId());
                commonFilterDTO.getPageCache().put("sscid", sscid);
                commonFilterDTO.getPageCache().put("isfirstSetSSC", "false");
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(sscid);
                commonFilterDTO.getCommonFilterColumn().setDefValue(sscid);
            }
        } else {
            // An empty list after user-group and type filtering flags the DTO as having no usable
            // center.
            commonFilterDTO.setRight(false);
        }
    }

    /**
     * 质检管理：质检池中的 待处理、已处理、已完成(质检抽样池)任务列表
     *
     * @param commonFilterDTO 过滤参数包装类
     */
    @Override
    public void invokeQualityList(CommonFilterDTO commonFilterDTO) {
        // Center ids handed in through the form's show parameters; only the first is used, and
        // only when the source is qualitysamplelibrary.
        List<Object> sscIds = (List<Object>) FormShowParameterHelper.getParameterByKey(commonFilterDTO.getFormView(), "qualitysscid");

        String source = (String) FormShowParameterHelper.getParameterByKey(commonFilterDTO.getFormView(), "sources");

        IDataEntityProperty basedataProp = commonFilterDTO.getFc().getEntityType().findProperty(commonFilterDTO.getFc().getEntityType().getMainOrg());
        QFilter mainOrgFilter = PermissionFilterUtil.getMainOrgFilter((BasedataProp) basedataProp, "task_doqualitymanagement", commonFilterDTO.getAppId());
        // "-1" is what gets cached when no center survives filtering.
        String sscid = "-1";

        List<ComboItem> sscItems = CommonFilterUtil.getComboItems("bos_org", mainOrgFilter);
        //用户组权限过滤共享中心
        sscItems = CommonFilterUtil.handleUserGroupFilter(sscItems, false, commonFilterDTO);
        List<String> sscTypeList = new ArrayList<>();
        sscTypeList.add(SSCTypeEnum.HR.getValue());
        filterSscBySscType(sscItems, sscTypeList);

        log.info("mainOrgFilter: " + mainOrgFilter + "***sscItems.size=" + sscItems.size() + "***");
        if (sscItems.size() > 0) {
            //清除之前的选项
            List<ComboItem> listcomitemSsc = commonFilterDTO.getCommonFilterColumn().getComboItems();
            listcomitemSsc.clear();

            commonFilterDTO.getCommonFilterColumn().setComboItems(sscItems);
            // A non-empty cached center wins over a new choice and, unlike the first call, does
            // not reset the column default.
            String cacheSscid = commonFilterDTO.getPageCache().get("CACHE_QUALITYCHECKMANAGEMENT_SSCID");
            if (StringUtils.isEmpty(cacheSscid)) {
                if ("qualitysamplelibrary".equalsIgnoreCase(source)) {
                    // An empty or missing qualitysscid list, or a null first entry, makes the
                    // default and the cached value null.
                    sscid = sscIds != null && !sscIds.isEmpty() && sscIds.get(0) != null ? sscIds.get(0).toString() : null;
                } else {
                    sscid = ComboItemHelper.getSscId(sscItems, RequestContext.get().getOrgId());
                }
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(sscid);
            } else {
                sscid = cacheSscid;
            }
            commonFilterDTO.getPageCache().put("CACHE_QUALITYCHECKMANAGEMENT_SSCID", sscid);
        } else {
            commonFilterDTO.setRight(false);
            commonFilterDTO.getPageCache().put("CACHE_QUALITYCHECKMANAGEMENT_SSCID", sscid);
        }

        // The column is mandatory on both branches, including when no center is available.
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);
    }

    /**
     * 根据共享中心类型过滤
     * @param sscItems
     * @param sscTypeList 需要过滤的类型
     */
    private void filterSscBySscType(List<ComboItem> sscItems, List<String> sscTypeList){
        if (CollectionUtils.isNotEmpty(sscItems)){
            // Every combo value must parse as a long, because Long.valueOf throws
            // NumberFormatException otherwise.
            List<Long> sscIdList = sscItems.stream().map(p-> Long.valueOf(p.getValue())).collect(Collectors.toList());
            // Types are fetched once for all ids and then read per item from the returned map.
            Map<Long, String> sscTypeMap = DutyManageDataHelper.getSSCTypeByBatch(sscIdList);
            Iterator<ComboItem> iterator = sscItems.iterator();
            while (iterator.hasNext()){
                ComboItem sscItem = iterator.next();
                Long sscId = Long.valueOf(sscItem.getValue());
                String sscType = sscTypeMap.get(sscId);
                // A center with no recorded type counts as GM. For example, ids 1, 2 and 3 typed
                // HR, FI and none, filtered with [HR], leave 2 and 3; filtered with [GM, FI], only
                // 1 is left.
                if (StringUtils.isEmpty(sscType)){
                    sscType = SSCTypeEnum.GM.getValue();
                }
                if (sscTypeList.contains(sscType)){
                    // Removal goes through the iterator, so the loop does not hit
                    // ConcurrentModificationException while shrinking the caller's list.
                    iterator.remove();
                }
            }
        }
    }
}
