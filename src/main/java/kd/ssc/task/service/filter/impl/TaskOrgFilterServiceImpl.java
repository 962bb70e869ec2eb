/*
 * Fills the applicable-organization filter column with the organizations of the current shared
 * service center. Each entry point empties the column's item list and reads the center id from a
 * cache key that depends on the page. A missing or empty id shows a message and returns with the
 * list empty. Otherwise rebuildOrgCommonFilterWithSSCId gets the center's organizations from
 * TaskCreateOrgListcomitemHelper and keeps only the user's group organizations when such a list is
 * cached. It falls back to a single "不限" item and sets the empty value as the default.
 */
package kd.ssc.task.service.filter.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.ComboItem;
import kd.bos.util.StringUtils;
import kd.ssc.task.formplugin.TaskCreateOrgListcomitemHelper;
import kd.ssc.task.service.filter.TaskCommonFilterService;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * @Description: 适用组织过滤类
 */
public class TaskOrgFilterServiceImpl implements TaskCommonFilterService {

    /**
     * Clears the organization options, then rebuilds them from the center id. If the id is
     * missing, the user is told and the options stay empty.
     */
    @Override
    public void invokeAudit(CommonFilterDTO commonFilterDTO) {
        String sscid = commonFilterDTO.getPageCache().get("sscid.id");
        List<ComboItem> listcomitemOrgid = commonFilterDTO.getCommonFilterColumn().getComboItems();
        listcomitemOrgid.clear();
        if (StringUtils.isEmpty(sscid)) {
            commonFilterDTO.getFormView().showErrorNotification(
                    ResManager.loadKDString("没有共享中心权限，请联系管理员授权。",
                            "TaskOrgFilterServiceImpl_1", "ssc-task-formplugin", new Object[0]));
            return;
        }
        rebuildOrgCommonFilterWithSSCId(commonFilterDTO, sscid);
    }

    /**
     * The quality page shares the audit behavior and its "sscid.id" cache key.
     */
    @Override
    public void invokeQuality(CommonFilterDTO commonFilterDTO) {
        invokeAudit(commonFilterDTO);
    }

    @Override
    public void invokeAuditAdmin(CommonFilterDTO commonFilterDTO) {
        // This differs from invokeAudit only in reading the "sscid" cache key.
        String sscid = commonFilterDTO.getPageCache().get("sscid");
        //清除已有组织列表过滤项
        List<ComboItem> listcomitemOrgid = commonFilterDTO.getCommonFilterColumn().getComboItems();
        listcomitemOrgid.clear();

        //如果该sccId为空从缓存中无法获取，则提示无权限
        if (StringUtils.isEmpty(sscid)) {
            commonFilterDTO.getFormView().showErrorNotification(
                    ResManager.loadKDString("没有共享中心权限，请联系管理员授权。",
                            "TaskOrgFilterServiceImpl_1", "ssc-task-formplugin", new Object[0]));
            return;
        }
        //用sccId去重新构建组织过滤
        rebuildOrgCommonFilterWithSSCId(commonFilterDTO, sscid);

    }

    @Override
    public void invokeQualityList(CommonFilterDTO commonFilterDTO) {
        //清除已有列表过滤项
        List<ComboItem> listcomitemOrgid = commonFilterDTO.getCommonFilterColumn().getComboItems();
        listcomitemOrgid.clear();

        //用sccId去重新构建组织过滤
        String sscid = commonFilterDTO.getPageCache().get("CACHE_QUALITYCHECKMANAGEMENT_SSCID");
        // On this page a missing id shows an ordinary message with its own text, not an error
        // notification.
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(sscid)) {
            commonFilterDTO.getFormView().showMessage(
                    ResManager.loadKDString("未获取到共享中心下组织信息，请切换到其他共享中心。",
                    "TaskOrgFilterServiceImpl_2", "ssc-task-formplugin", new Object[0]));
            return;
        }
        rebuildOrgCommonFilterWithSSCId(commonFilterDTO, sscid);
    }

    /**
     * 用sccId去重新构建组织过滤
     *
     * @param commonFilterDTO
     * @param sscId
     */
    private void rebuildOrgCommonFilterWithSSCId(CommonFilterDTO commonFilterDTO, String sscId) {
        //获取该共享中心下组织list
        List<ComboItem> newsscListcomitem = new TaskCreateOrgListcomitemHelper().getOrgidListcomitemBySSCID(
                Long.valueOf(sscId));
        // 获取缓存 组织id，人员小组组织
        String taskorgIdString = commonFilterDTO.getPageCache().get("taskManager_Usergroup_Taskorg");
        //只保留人员小组组织
        if (newsscListcomitem.size() > 0 && taskorgIdString != null) {
            // Group filtering runs only when the center has organizations and a group list is
            // cached. Each item's value is parsed as a long and kept only if the list contains it.
            // Example: values "1","2","3" with cache "[2,3]" leave items 2 and 3; a cached "[]"
            // removes every item.
            ArrayList<Long> taskorgIdSet = (ArrayList<Long>) (SerializationUtils.fromJsonStringToList(taskorgIdString,
                    Long.class));
            Iterator<ComboItem> iterator = newsscListcomitem.iterator();
            while (iterator.hasNext()) {
                ComboItem next = iterator.next();
                if (!taskorgIdSet.contains(Long.valueOf(next.getValue()))) {
                    iterator.remove();
                }
            }
        }
        // This is reached both when the center has no organizations and when the group filter
        // removed every item.
        if (newsscListcomitem.size() == 0) {
            newsscListcomitem.add(new ComboItem(new LocaleString(
                    ResManager.loadKDString("不限", "TaskOrgFilterServiceImpl_0",
                            "ssc-task-formplugin", new Object[0])), ""));
        }
        // The default is always set to the empty value, which is the value of the "不限" placeholder
        // when one was added.
        commonFilterDTO.getCommonFilterColumn().setComboItems(newsscListcomitem);
        //设置默认组织为不限
        commonFilterDTO.getCommonFilterColumn().setDefaultValue("");
    }
}
