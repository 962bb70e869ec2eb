/*
 * Fills the bill-type filter column with the task bills of the current shared service center. Each
 * entry point empties the column's item list, reads a center id from the page cache under a key
 * that depends on the page, and asks CommonFilterUtil for combo items from task_taskbill filtered
 * by ssccenter.id. When no id is cached, the column is left with no items. When the query finds
 * nothing, a single "不限" item with an empty value is added. The quality list and admin pages also
 * limit the bills to ids cached for the user's group, and the admin page applies a one-time
 * default bill type taken from the cache.
 */
package kd.ssc.task.service.filter.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.common.CommonFilterUtil;
import kd.ssc.task.service.filter.TaskCommonFilterService;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * @Description: 单据类型过滤类
 */
public class TaskBillTypeFilterServiceImpl implements TaskCommonFilterService {

    @Override
    public void invokeAudit(CommonFilterDTO commonFilterDTO) {
        // The cached id must be a numeric string, because it is parsed with Long.valueOf. Example:
        // "1001" becomes 1001L in the filter.
        String sscid = commonFilterDTO.getPageCache().get("sscid.id");
        List<ComboItem> listcomitem = commonFilterDTO.getCommonFilterColumn().getComboItems();
        // The item list is emptied before the center check, so when no center id is cached the old
        // options are not kept.
        listcomitem.clear();
        if (sscid != null) {
            // 取该共享中心下的所有单据
            QFilter idFilter = new QFilter("ssccenter.id", "=", Long.valueOf(sscid));
            List<ComboItem> billtype = CommonFilterUtil.getComboItems("task_taskbill", idFilter);
            // The placeholder keeps the column from being empty. Its empty value pairs with the
            // "不限" label.
            if (billtype.size() == 0) {
                billtype.add(new ComboItem(new LocaleString(
                        ResManager.loadKDString("不限", "TaskBillTypeFilterServiceImpl_0",
                                "ssc-task-formplugin", new Object[0])), ""));
            }
            commonFilterDTO.getCommonFilterColumn().setComboItems(billtype);
        }
    }

    @Override
    public void invokeQuality(CommonFilterDTO commonFilterDTO) {
        // The quality page reuses the audit logic, including the "sscid.id" cache key.
        invokeAudit(commonFilterDTO);
    }

    @Override
    public void invokeQualityList(CommonFilterDTO commonFilterDTO) {
        // The quality list page reads its center id from its own cache key, not "sscid.id".
        String sscid = commonFilterDTO.getPageCache().get("CACHE_QUALITYCHECKMANAGEMENT_SSCID");
        List<ComboItem> listcomitem = commonFilterDTO.getCommonFilterColumn().getComboItems();
        listcomitem.clear();
        if (sscid != null) {
            QFilter idFilter = new QFilter("ssccenter.id", "=", Long.valueOf(sscid));

            //添加过滤 人员小组单据类型
            String taskbillIdString = commonFilterDTO.getPageCache().get("taskManager_Usergroup_Taskbill");
            // The cached value is a JSON array of bill ids. Example: "[11,12]" adds id in (11,12),
            // joined to the center filter with and, so only those bills of that center are listed.
            if (taskbillIdString != null) {
                ArrayList<Long> taskbillIdList = (ArrayList<Long>) (SerializationUtils.fromJsonStringToList(
                        taskbillIdString, Long.class));
                QFilter taskbillIdFilter = new QFilter("id", "in", taskbillIdList);
                idFilter.and(taskbillIdFilter);
            }

            List<ComboItem> billtype = CommonFilterUtil.getComboItems("task_taskbill", idFilter);
            if (billtype.size() == 0) {
                billtype.add(new ComboItem(new LocaleString(
                        ResManager.loadKDString("不限", "TaskBillTypeFilterServiceImpl_0",
                                "ssc-task-formplugin", new Object[0])), ""));
            }
            commonFilterDTO.getCommonFilterColumn().setComboItems(billtype);
        }
    }

    @Override
    public void invokeAuditAdmin(CommonFilterDTO commonFilterDTO) {
        // The admin page reads the plain "sscid" key. Otherwise the list is built the same way as
        // on the quality list page.
        String sscid = commonFilterDTO.getPageCache().get("sscid");
        List<ComboItem> listcomitemBilltype = commonFilterDTO.getCommonFilterColumn().getComboItems();
        listcomitemBilltype.clear();
        if (sscid != null) {
            QFilter idFilter = new QFilter("ssccenter.id", "=", Long.valueOf(sscid));

            //添加过滤 人员小组单据类型
            String taskbillIdString = commonFilterDTO.getPageCache().get("taskManager_Usergroup_Taskbill");
            if (taskbillIdString != null) {
                ArrayList<Long> taskbillIdList = (ArrayList<Long>) (SerializationUtils.fromJsonStringToList(
                        taskbillIdString, Long.class));
                QFilter taskbillIdFilter = new QFilter("id", "in", taskbillIdList);
                idFilter.and(taskbillIdFilter);
            }

            List<ComboItem> billtype = CommonFilterUtil.getComboItems("task_taskbill", idFilter);
            if (billtype.size() == 0) {
                billtype.add(new ComboItem(new LocaleString(
                        ResManager.loadKDString("不限", "TaskBillTypeFilterServiceImpl_0",
                                "ssc-task-formplugin", new Object[0])), ""));
            }
            commonFilterDTO.getCommonFilterColumn().setComboItems(billtype);

            //缓存  设置 默认值  删除 缓存
            String billTypeId = commonFilterDTO.getPageCache().get("billtypeid");
            // The cached default is applied once: the key is removed right after use, so a later
            // rebuild of the column does not apply it again.
            if (billTypeId != null) {
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(billTypeId);
                commonFilterDTO.getPageCache().remove("billtypeid");
            }
        }
    }
}
