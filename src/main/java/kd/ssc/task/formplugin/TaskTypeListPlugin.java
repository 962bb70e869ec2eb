/*
 * Runs the task-type list: it sorts the list by number and asks for confirmation when the
 * "imageap" control is clicked. The current center id is kept in the page cache under "sscid",
 * seeded from the center filter's default value and updated when a search switches center. The
 * center's type then decides which task-property value is removed from the "qualityjudge"
 * quick-filter options and excluded from the list query. For an HR center that value is the
 * quality-check task; for any other center it is the handle task.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.ssc.enums.SSCTypeEnum;
import kd.ssc.task.business.helper.DutyManageDataHelper;
import kd.ssc.task.common.CommonFilterUtil;
import kd.ssc.task.common.TaskPropertyEnum;
import kd.ssc.task.formplugin.imports.TaskAbstractListPlugin;

/**
 * 任务类别--列表界面插件
 * 
 */
public class TaskTypeListPlugin extends TaskAbstractListPlugin implements ClickListener {
    
    /**
     * Key of the image control whose click opens the delete confirmation.
     */
    private static final String BTN_DEL = "imageap";
    
    /**
     * Quick-filter columns captured in filterContainerInit; rebuildCommonFilter edits their combo
     * items, and the list stays empty until that event runs.
     */
    private List<FilterColumn> listFilter = new ArrayList<>();
    
    @Override
    public void initialize() {
        super.initialize();
        addClickListeners(BTN_DEL);
        BillList list = this.getControl("billlistap");
        list.setOrderBy("number");
    }
    
    /**
     * Compares keys case-insensitively, so only the "imageap" control triggers the confirmation.
     */
    @Override
    public void click(EventObject e) {
        super.click(e);

        String key = ((Control)e.getSource()).getKey();
        if (key.equalsIgnoreCase(BTN_DEL)) {
            // 删除类别
            confirmDelete();
        }

    }
    
    /**
     * Only shows the OK/Cancel dialog; the answer is delivered to this plugin's confirm callback
     * under the id "callBackId".
     */
    private void confirmDelete() {
        // 点击删除
        // 删除当前记录后，将无法恢复，确认要删除当前记录吗？
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("callBackId", this);
        this.getView().showConfirm(
            ResManager.loadKDString("删除当前记录后，将无法恢复，确认要删除当前记录吗？", "TaskTypeListPlugin_1", "ssc-task-formplugin", new Object[0]),
            MessageBoxOptions.OKCancel,
            confirmCallBacks);

    }

    /**
     *  初始化便捷过滤栏 
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Seeds the center only while "sscid" is not cached, using the first default value of the
        // "orgfield.name" column cast to String. With no defaults it returns early, and setFilter
        // then adds no property condition.
        super.filterContainerInit(args);
        this.listFilter = args.getFilterContainerInitEvent().getCommonFilterColumns();
        String ssc = this.getPageCache().get("sscid");
        if (ssc == null) {
            for (FilterColumn filCol : args.getCommonFilterColumns()) {
                if ("orgfield.name".equals(filCol.getFieldName())) {
                    List<Object> ssccenters = filCol.getDefaultValues();
                    if (ssccenters.size() == 0) {
                        return;
                    }
                    this.getPageCache().put("sscid", (String)ssccenters.get(0));                                
                    this.rebuildCommonFilter();
                }
            }
        }

    }
    
    /**
     * 当切换中心或者点击搜索时会触发
     *  
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);

        // When the first field name is "orgfield.id", the first value becomes the cached center
        // and any "qualityjudge" selection is cleared. The options are rebuilt for every non-null
        // filter map, not only when the center changes.
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter != null) {
            // 切换中心或者点击搜索时会触发
            if ("orgfield.id".equals(currentCommonFilter.get("FieldName").get(0))) {
                this.getPageCache().put("sscid",
                    String.valueOf(currentCommonFilter.get("Value").get(0)));
                // 切换中心时，清空任务属性过滤值
                List<String> nullFieldValues = Collections.singletonList("qualityjudge");
                CommonFilterUtil.handleCommonFilterNullWhenClickSwitchSSC(args,
                    "orgfield.id", nullFieldValues);
            }
            rebuildCommonFilter();

        }
    }

    /**
     * 切换SSC中心感应，重新生成便捷过滤栏
     */
    private void rebuildCommonFilter() {
        // Casts every captured column to CommonFilterColumn. For the "qualityjudge" column it
        // parses the cached center id, which must be present and numeric, and removes matching
        // combo items in place through the iterator.
        for (FilterColumn filterColumn : this.listFilter) {
            // 任务属性过滤栏
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if ("qualityjudge".equals(fieldName)) {
                // 根据当前中心id判断中心类型
                String sscId = this.getPageCache().get("sscid");
                String sscType = DutyManageDataHelper.getSSCType(Long.parseLong(sscId));
                List<ComboItem> comboItemList = commonFilterColumn.getComboItems();
                Iterator<ComboItem> iterator = comboItemList.iterator();
                // 如果当前中心是HR类型中心，去除质检任务的值
                if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                    while (iterator.hasNext()) {
                        ComboItem comboItem = iterator.next();
                        String itemValue = comboItem.getValue();
                        if (TaskPropertyEnum.QUACHECKTASK.getValue().equals(itemValue)) {
                            iterator.remove();
                        }
                    }
                }
                // 否则去除办理任务的值
                else {
                    while (iterator.hasNext()) {
                        ComboItem comboItem = iterator.next();
                        String itemValue = comboItem.getValue();
                        if (TaskPropertyEnum.HANDLE_TASK.getValue().equals(itemValue)) {
                            iterator.remove();
                        }
                    }
                }

            }
        }
    }

    /**
     * 生成过滤条件时插入过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // 根据当前SSC中心类型，过滤任务属性值
        String sscId = this.getPageCache().get("sscid");
        // An empty or missing center id skips the condition entirely.
        if (StringUtils.isNotEmpty(sscId)) {
            String sscType = DutyManageDataHelper.getSSCType(Long.parseLong(sscId));
            List<QFilter> qFilters = e.getQFilters();
            QFilter propertyFilter = null;
            // 中心是HR类型中心，那么过滤去除质检任务的类型值。
            if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                propertyFilter = new QFilter("qualityjudge", "!=", TaskPropertyEnum.QUACHECKTASK.getValue());
            }
            // 否则过滤去除办理任务的类型值。
            else {
                propertyFilter = new QFilter("qualityjudge", "!=", TaskPropertyEnum.HANDLE_TASK.getValue());
            }
            qFilters.add(propertyFilter);
        }

    }

}
