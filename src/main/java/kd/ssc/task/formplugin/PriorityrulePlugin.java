/*
 * Lets the user build a priority condition on a business bill's fields and return it to the
 * opener. Before binding, the filter grid receives the columns of the entity named by the
 * "taskBill" parameter. After binding, any condition saved as JSON in the "json" parameter is
 * loaded back into the grid. On "save", the grid's condition is compiled into a filter string for
 * that entity and returned with the condition's JSON form, then the form closes.
 */
package kd.ssc.task.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 优先级规则设置插件: 点保存时返回数据(filter过滤条件及对应filterGrid对象数据)
 */
public class PriorityrulePlugin extends AbstractBillPlugIn {

    private static final Log log = LogFactory.getLog(PriorityrulePlugin.class);
    /**
     * 注册监听事件
     * @param e 事件源
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("save");

    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();// 获取key属性名，区分多个按钮
        if (key.equals("save")) {
            FormShowParameter parameter = getView().getFormShowParameter();
            String taskBill = (String) parameter.getCustomParam("taskBill");
            // taskBill must name an entity in the metadata cache, the same one whose columns
            // createFilterGrid put on the grid.
            MainEntityType dataType = EntityMetadataCache.getDataEntityType(taskBill);
            FilterGrid filterGrid = getControl("filtergridap");
            FilterGrid.FilterGridState filterState = filterGrid.getFilterGridState();
            FilterCondition filterCondition = filterState.getFilterCondition();
            FilterBuilder filterBuilder = new FilterBuilder(dataType, filterCondition, false);
            // buildFilter has to run before getFilterObject so that the filter text exists.
            filterBuilder.buildFilter(false);
            Map<String, String> map = new HashMap<>();
            String filter = filterBuilder.getFilterObject().getFilter();
            // The filter text is kept to at most 2000 characters: longer text is cut to its first
            // 2000, and null passes through unchanged.
            map.put("filter", (filter != null && filter.length() > 2000) ? filter.substring(0, 2000) : filter);
            // The full, untruncated condition is returned as JSON, the form afterBindData reads
            // back from the "json" parameter.
            map.put("filterCondition", SerializationUtils.toJsonString(filterCondition));
            log.info("PriorityrulePlugin 回传给业务单据map:" + map);
            getView().returnDataToParent(map);
            getView().close();
        }
    }

    @Override
    public void beforeBindData (EventObject e) {
        super.beforeBindData(e);
        // Columns are set before binding so the condition restored in afterBindData matches the
        // entity's fields.
        createFilterGrid(e);
    };

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter parameter = getView().getFormShowParameter();
        String json = (String)parameter.getCustomParam("json");
        FilterGrid filterGrid = getControl("filtergridap");
        // Blank or whitespace-only JSON leaves the grid without a condition.
        if (StringUtils.isNotEmpty(json.trim())) {
            FilterCondition condition = SerializationUtils.fromJsonString(json, FilterCondition.class);
            filterGrid.SetValue(condition);
        }
    }

    public void createFilterGrid(EventObject e){
        FormShowParameter parameter = getView().getFormShowParameter();
        String taskBill = (String)parameter.getCustomParam("taskBill");
        log.info(String.format("业务单据优先级过滤条件传递的taskBill %s", taskBill));
        // Without a taskBill parameter, the grid gets no entity and no columns.
        if (taskBill != null) {
            EntityTypeUtil entityTypeUtil = new EntityTypeUtil();
            FilterGrid filterGrid = this.getControl("filtergridap");
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(taskBill);
            // The grid's selectable columns are derived from the entity's metadata.
            List<Map<String, Object>> filterColumns = entityTypeUtil.getFilterColumns(entityType);
            filterGrid.setEntityNumber(entityType.getName());
            filterGrid.setFilterColumns(filterColumns);
        }
    }
}
