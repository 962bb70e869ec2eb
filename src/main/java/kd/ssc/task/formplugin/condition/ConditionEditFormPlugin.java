/*
 * Edits a filter condition in a filter grid built on the entity type from ConditionFilterHelper,
 * then returns a readable filter description and the condition as JSON to the parent view. The
 * grid gets its entity type during initialize and again after binding, along with its field
 * columns. After binding, the condition from the "conditionJson" custom parameter, if present, is
 * loaded as the starting value. On OK, a condition whose "conditionId" is bound to bills and which
 * now uses fields the original did not opens a modal mapping form instead of closing. Only an "ok"
 * result from that form then returns the data and closes this view.
 */
package kd.ssc.task.formplugin.condition;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.condition.ConditionDataQueryHelper;
import kd.ssc.task.business.condition.ConditionFilterHelper;

/**
 * @description：条件编辑Plugin
 */
public class ConditionEditFormPlugin extends AbstractFormPlugin {

    private final static String KEY_FILTER_AP = "filtergridap";
    private final static String KEY_BTN_OK = "btnok";
    /**
     * Action id that ties the mapping form's close event back to closedCallBack.
     */
    private final static String CB_EDIT_MAPPING = "editConFieldMapping";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(KEY_BTN_OK);
    }

    @Override
    public void initialize() {
        initFilterApEntityType();
    }

    /**
     * Points the grid at the entity type and returns it, so buildFilterAp can reuse the same
     * instance to list the filter columns.
     */
    private MainEntityType initFilterApEntityType() {
        FilterGrid fg = this.getControl(KEY_FILTER_AP);
        MainEntityType mainEntityType = getEntityType();
        fg.setEntityNumber(mainEntityType.getName());
        fg.setMainEntityType(mainEntityType);
        return mainEntityType;
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (KEY_BTN_OK.equals(key)) {
            MainEntityType entityType = getEntityType();
            FilterGrid filterGrid = getControl(KEY_FILTER_AP);
            FilterCondition currentCondition = filterGrid.getFilterGridState().getFilterCondition();
            // The filter object read below, both for its field keys and for the description text,
            // comes from this build, so buildFilter runs first.
            FilterBuilder currentFilterBuilder = new FilterBuilder(entityType, currentCondition, false);
            currentFilterBuilder.buildFilter(false);
            // 检查条件是否已绑定单据，新增条件字段时需维护字段映射
            String conditionId = getParam("conditionId");
            if (StringUtils.isNotEmpty(conditionId)) {
                Set<String> entityNumbers = ConditionDataQueryHelper
                    .queryBindBillNumByApplyCondId(Long.parseLong(conditionId));
                if (entityNumbers != null && !entityNumbers.isEmpty()) {
                    FilterCondition oldFilterCondition = getViewParamFilterCondition();
                    FilterBuilder oldFilterBuilder = new FilterBuilder(entityType, oldFilterCondition, false);
                    oldFilterBuilder.buildFilter(false);
                    Set<String> oldFilterFields = oldFilterBuilder.getFilterObject().getAllFilterFields().keySet();
                    Set<String> currentFilterFields = currentFilterBuilder.getFilterObject().getAllFilterFields().keySet();
                    // Worked case: original fields {a, b} and edited {a, c} give a missing c, so
                    // the mapping form opens. Edited {a} is a subset and returns directly. An
                    // empty edited set never opens the form.
                    if (!currentFilterFields.isEmpty() && !oldFilterFields.containsAll(currentFilterFields)) {
                        showEditMappingForm(entityNumbers, currentFilterFields);
                        // Returning here keeps this view open; the data is returned later from
                        // closedCallBack, once the mapping form closes with "ok".
                        return;
                    }
                }
            }
            String filterDes = currentFilterBuilder.getFilterObject().getFilter();
            Map<String, Object> returnData = new HashMap<>(2);
            returnData.put("desc", filterDes);
            // The same two keys, "desc" and "conditionJson", are produced by
            // closeViewAndReturnData, so both exit paths hand the parent the same shape.
            returnData.put("conditionJson", SerializationUtils.toJsonString(currentCondition));
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }

    private void showEditMappingForm(Set<String> entityNumbers, Set<String> conditionFields) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("ssc_edit_confield_mapping");
        // Both sets travel as JSON strings because custom parameters carry serialized values to
        // the mapping form.
        formShowParameter.setCustomParam("entityNumbers", SerializationUtils.toJsonString(entityNumbers));
        formShowParameter.setCustomParam("conditionFields", SerializationUtils.toJsonString(conditionFields));
        CloseCallBack closeCallBack = new CloseCallBack(this, CB_EDIT_MAPPING);
        formShowParameter.setCloseCallBack(closeCallBack);
        getView().showForm(formShowParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        // Any other outcome, such as a null result or a result other than "ok", leaves this view
        // open with the edited condition still in the grid.
        if (CB_EDIT_MAPPING.equals(actionId) && returnData != null && "ok".equals(returnData.toString())) {
            closeViewAndReturnData();
        }
    }

    /**
     * Rebuilds the description from the grid state at callback time, giving the same output the
     * direct path in click would have produced.
     */
    private void closeViewAndReturnData() {
        FilterGrid filterGrid = getControl(KEY_FILTER_AP);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        MainEntityType entityType = getEntityType();
        FilterBuilder filterBuilder = new FilterBuilder(entityType, filterCondition, false);
        filterBuilder.buildFilter(false);
        String filterDes = filterBuilder.getFilterObject().getFilter();
        Map<String, Object> returnData = new HashMap<>(2);
        returnData.put("desc", filterDes);
        returnData.put("conditionJson", SerializationUtils.toJsonString(filterCondition));
        getView().returnDataToParent(returnData);
        getView().close();
    }

    @Override
    public void afterBindData(EventObject e) {
        // Columns are set on the grid before the stored condition is loaded into it.
        buildFilterAp();
        initFilterApValue();
    }

    private void buildFilterAp() {
        MainEntityType mainEntityType = initFilterApEntityType();
        EntityTypeUtil etu = new EntityTypeUtil();
        List<Map<String, Object>> filterColumns = etu.getFilterColumns(mainEntityType);
        FilterGrid fg = this.getControl(KEY_FILTER_AP);
        fg.setFieldColumns(filterColumns);
    }

    private void initFilterApValue() {
        FilterCondition filterCondition = getViewParamFilterCondition();
        if (filterCondition != null) {
            FilterGrid filterGrid = getControl(KEY_FILTER_AP);
            // Without a stored condition the grid is left at its default empty state.
            filterGrid.SetValue(filterCondition);
        }
    }

    /**
     * Returns null when the "conditionJson" parameter is absent or empty; otherwise it returns the
     * deserialized condition.
     */
    private FilterCondition getViewParamFilterCondition() {
        String conditionJson = this.getParam("conditionJson");
        FilterCondition filterCondition = null;
        if (StringUtils.isNotEmpty(conditionJson)) {
            filterCondition = SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
        }
        return filterCondition;
    }

    private String getParam(String paramKey) {
        FormShowParameter fsp = getView().getFormShowParameter();
        // Custom parameters are stored as objects, so a present value is converted with toString
        // and an absent one gives null.
        return fsp.getCustomParam(paramKey) == null ? null : fsp.getCustomParam(paramKey).toString();
    }

    /**
     * Grid setup, filter building and the OK check all take the entity type through this one
     * helper call.
     */
    private MainEntityType getEntityType() {
        return ConditionFilterHelper.buildConFieldEntityType();
    }
}
