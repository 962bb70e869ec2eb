/*
 * Sets the options and default value of the task pool type filter column for each kind of page.
 * The audit and quality list pages remove unwanted pool types from the column's existing items.
 * The quality page replaces the items with processing and complete only. The admin page removes
 * the to-upload-image type when SscImageServiceUtil reports no image control for the center and
 * the cached bill types. Defaults come from TaskPoolTypeEnum values, replaced by cached or passed
 * pool types when the page was opened from the index, a scheme or the quality sample library. Each
 * entry point marks the column as required.
 */
package kd.ssc.task.service.filter.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboItem;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.task.helper.FormShowParameterHelper;
import kd.ssc.task.image.SscImageServiceUtil;
import kd.ssc.task.service.filter.TaskCommonFilterService;
import kd.ssc.task.service.filter.dto.CommonFilterDTO;

/**
 * @Description: 工作池类型过滤类
 */
public class TaskPoolTypeFilterServiceImpl implements TaskCommonFilterService {

    @Override
    public void invokeAudit(CommonFilterDTO commonFilterDTO) {
        // Removes the to-be-distributed and to-upload-image items. Every remaining item must have
        // a non-null value, because equals is called on it.
        commonFilterDTO.getCommonFilterColumn().getComboItems().removeIf(t -> (t.getValue().equals(TaskPoolTypeEnum.TO_BE_DIS.getValue()) || t.getValue().equals(TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue())));
        //设置默认值为处理中
        commonFilterDTO.getCommonFilterColumn().setDefaultValue(TaskPoolTypeEnum.PROCESSING.getValue());
        //当从工作首页的完成任务跳转过来时，设置默认值为已完成
        String fromIndex = commonFilterDTO.getPageCache().get("is_firsttime_from_index");
        // The default changes to complete only when the cache marks the page as opened from
        // TaskSalesIndexPlugin and the custom param tasksaleindex_item is the string "3". The
        // scheme check below can still override it.
        if ("TaskSalesIndexPlugin".equals(fromIndex)) {
            FormShowParameter formShowParameter = commonFilterDTO.getFormView().getFormShowParameter();
            Map<String, Object> paramMap = formShowParameter.getCustomParams();
            if ("3".equals(paramMap.get("tasksaleindex_item"))) {
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(TaskPoolTypeEnum.COMPLETE.getValue());
            }
        }
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);
        //处理方案配置过来的默认值
        String isScheme = commonFilterDTO.getPageCache().get("isSchemeFilter");
        String pooltype = commonFilterDTO.getPageCache().get("pooltype");
        // The scheme default is applied last, so it wins over both earlier defaults. It needs
        // isSchemeFilter to be exactly "true" and a non-empty pooltype.
        if ("true".equals(isScheme) && StringUtils.isNotEmpty(pooltype)) {
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(pooltype);
        }
    }

    @Override
    public void invokeQuality(CommonFilterDTO commonFilterDTO) {
        //质检列表只保留处理中、已完成两个选项
        List<ComboItem> comboItemList = commonFilterDTO.getCommonFilterColumn().getComboItems();
        // The existing items are emptied and replaced by a new two-item list, so every other enum
        // option disappears on this page.
        comboItemList.clear();
        List<ComboItem> cbList = getPoolTypeList();
        commonFilterDTO.getCommonFilterColumn().setComboItems(cbList);
        String defaultValue = TaskPoolTypeEnum.PROCESSING.getValue();
        //从缓存中获取默认值
        if (commonFilterDTO.getPageCache() != null && !org.apache.commons.lang3.StringUtils.isEmpty(commonFilterDTO.getPageCache().get("pooltype"))) {
            defaultValue = commonFilterDTO.getPageCache().get("pooltype");
        }
        commonFilterDTO.getCommonFilterColumn().setDefaultValue(defaultValue);
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);
    }

    private List<ComboItem> getPoolTypeList() {
        List<ComboItem> cbList = new ArrayList<>();
        // Labels come from the enum names, wrapped as LocaleString.
        cbList.add(new ComboItem(new LocaleString(TaskPoolTypeEnum.PROCESSING.getName()), TaskPoolTypeEnum.PROCESSING.getValue()));
        cbList.add(new ComboItem(new LocaleString(TaskPoolTypeEnum.COMPLETE.getName()), TaskPoolTypeEnum.COMPLETE.getValue()));
        return cbList;
    }

    @Override
    public void invokeAuditAdmin(CommonFilterDTO commonFilterDTO) {
        // 工作池类型
        List<ComboItem> listcomitem = commonFilterDTO.getCommonFilterColumn()
                .getComboItems();
        // The cached "sscid" must be a numeric string, because it is parsed with Long.valueOf for
        // the image check.
        String sscId = commonFilterDTO.getPageCache().get("sscid");
        String billTypeJson = commonFilterDTO.getPageCache().get("billTypeJson");
        //单据类型id集合
        List<Long> billTypeIdList = new ArrayList<>();
        if (StringUtils.isNotEmpty(billTypeJson)) {
            // billTypeJson is a JSON list of bill type ids. Without it, an empty id list is passed
            // to the image check.
            billTypeIdList = (List<Long>) SerializationUtils.fromJsonString(billTypeJson, List.class);
        }
        //判断当前单据类型是否具备影像控制的条件
        boolean displayImage = SscImageServiceUtil.imageDisplayCtrl(Long.valueOf(sscId), billTypeIdList);
        //如果不具备影像条件，则移除工作池类型下拉框中的【待上传影像】选项
        if (!displayImage && CollectionUtils.isNotEmpty(listcomitem)) {
            // Removal runs only when image display is off and the column has items. The filtered
            // list is then set back on the column.
            Iterator<ComboItem> iterator = listcomitem.iterator();
            while (iterator.hasNext()) {
                ComboItem poolTypeItem = iterator.next();
                String poolType = poolTypeItem.getValue();
                if (TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue().equals(poolType)) {
                    iterator.remove();
                }
            }
            commonFilterDTO.getCommonFilterColumn().setComboItems(listcomitem);
        }
        //非首页或方案跳转时默认值为待分配，否则取缓存中的工作池类型
        if (!"true".equals(commonFilterDTO.getPageCache().get("is_firsttime_from_index")) && !"true".equals(commonFilterDTO.getPageCache().get("isSchemeFilter"))) {
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(
                TaskPoolTypeEnum.TO_BE_DIS.getValue());
        } else {
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(commonFilterDTO.getPageCache().get("pooltype"));
        }
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);

    }

    /**
     * Returns the index of the first item whose value equals the to-upload-image enum value, or -1
     * when no item matches. Example: items [a, upload, b] give 1. The value searched for comes
     * from the enum, not from s.
     */
    private int getSizeInList(List<ComboItem> listcomitem, String s) {
        //返回值为"3"的选项索引，未找到返回-1
        for (int i = 0; i < listcomitem.size(); i++) {
            ComboItem item = listcomitem.get(i);
            String value = item.getValue();
            if (TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void invokeQualityList(CommonFilterDTO commonFilterDTO) {
        //从质检样本库跳转而来时，优先使用传入的工作池类型，否则默认待分配

        String source = (String) FormShowParameterHelper.getParameterByKey(commonFilterDTO.getFormView(), "sources");
        // 跳转参数中的工作池类型
        @SuppressWarnings("unchecked") List<Object> poolTypeList = (List<Object>) FormShowParameterHelper.getParameterByKey(commonFilterDTO.getFormView(), "pooltype");
        List<ComboItem> comboItems = commonFilterDTO.getCommonFilterColumn().getComboItems();
        // To-upload-image is removed on this page whatever the source, before any default is
        // chosen.
        comboItems.removeIf(p -> p.getValue().equals(TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue()));
        // The source is compared ignoring case, and a null source falls through to the else
        // branch.
        if ("qualitysamplelibrary".equalsIgnoreCase(source)) {
            // With no passed pool types, to-be-distributed is both cached under "pooltype" and set
            // as the default. Otherwise the passed list becomes the column's multiple defaults.
            if (poolTypeList == null || poolTypeList.size() == 0) {
                commonFilterDTO.getPageCache().put("pooltype", TaskPoolTypeEnum.TO_BE_DIS.getValue());
                commonFilterDTO.getCommonFilterColumn().setDefaultValue(TaskPoolTypeEnum.TO_BE_DIS.getValue());
            } else {
                commonFilterDTO.getCommonFilterColumn().setDefaultValues(poolTypeList);
            }
        } else {
            // Any other source gets to-be-distributed as the single default.
            commonFilterDTO.getCommonFilterColumn().setDefaultValue(TaskPoolTypeEnum.TO_BE_DIS.getValue());
        }
        commonFilterDTO.getCommonFilterColumn().setMustInput(true);
    }
}
