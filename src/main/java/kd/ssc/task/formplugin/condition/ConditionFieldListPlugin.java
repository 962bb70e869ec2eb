/*
 * Adds field-mapping actions and export formatting to the condition field list. The mapping
 * operations open either the mapping list, filtered by the selected condition fields, or a modal
 * mapping form, and only the condition-to-bill form reports back to closedCallBack. On export, the
 * comboitem cell of each combo-type row is rebuilt as Value:Caption pairs from its items JSON.
 * That JSON comes from the exported row when its column is queried, and is otherwise fetched from
 * ssc_condition_field by id.
 */
package kd.ssc.task.formplugin.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.condition.ConFieldTypeEnum;

public class ConditionFieldListPlugin extends AbstractListPlugin {

    /**
     * Operation keys handled after the operation runs; the two mapping keys also name their forms
     * once prefixed with ssc_.
     */
    private static final String OP_FIELD_MAPPING = "fieldmapping";
    private static final String OP_MAPPING_CON2BILL = "confield2billfield";
    private static final String OP_MAPPING_BILL2CON = "billfield2confield";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        String operateKey = eventArgs.getOperateKey();
        if (OP_FIELD_MAPPING.equals(operateKey)) {
            showFieldMappingList();
        } else if (OP_MAPPING_CON2BILL.equals(operateKey) || OP_MAPPING_BILL2CON.equals(operateKey)) {
            showFieldMappingForm(operateKey);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        if (OP_MAPPING_CON2BILL.equals(actionId)) {
            Object returnData = event.getReturnData();
            if (returnData != null) {
                // Any non-null result from the condition-to-bill form is taken as a completed
                // save.
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                        "ConditionFieldListPlugin_1", "ssc-task-formplugin", new Object[0]));
            }
        }
    }

    private void showFieldMappingList() {
        IListView view = (IListView) getView();
        ListShowParameter lsp = new ListShowParameter();
        lsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        lsp.setFormId("bos_list");
        lsp.setBillFormId("ssc_confield_mapping");
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        // With no rows selected, the mapping list opens unfiltered; otherwise it shows only
        // mappings whose confield is one of the selected primary keys.
        if (selectedRows != null && selectedRows.size() > 0) {
            QFilter filter = new QFilter("confield", "in", selectedRows.getPrimaryKeyValues());
            lsp.getListFilterParameter().setFilter(filter);
        }
        getView().showForm(lsp);
    }

    private void showFieldMappingForm(String opKey) {
        IListView view = (IListView) getView();
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // The form id is built from the key, so confield2billfield opens ssc_confield2billfield.
        fsp.setFormId("ssc_" + opKey);

        if (OP_MAPPING_CON2BILL.equals(opKey)) {
            ListSelectedRow currentSelectedRowInfo = view.getCurrentSelectedRowInfo();
            // Only condition-to-bill gets the current row as its default field and a close
            // callback. Without a current row it opens with neither, and billfield2confield never
            // gets a callback.
            if (currentSelectedRowInfo != null) {
                //默认字段
                fsp.setCustomParam("defConField", currentSelectedRowInfo.getPrimaryKeyValue());
                fsp.setCloseCallBack(new CloseCallBack(this, opKey));
            }
        }
        view.showForm(fsp);
    }

    public void afterQueryOfExport(AfterQueryOfExportEvent e) {
        DynamicObject[] queryValues = e.getQueryValues();
        // Column presence is checked on the first row's entity type, and an empty export is left
        // alone.
        if (queryValues.length > 0) {
            boolean containCombo = queryValues[0].getDataEntityType().getProperties().containsKey("comboitem");
            boolean containJson = queryValues[0].getDataEntityType().getProperties().containsKey("comboitemjson_tag");
            //是否有下拉项列和下拉json列
            if (containCombo) {
                if (containJson) {//有下来json列,根据 下拉json来导出下拉项
                    for (DynamicObject data : queryValues) {
                        String fieldType = data.getString("fieldtype");
                        //计算下拉列表中的文本
                        if (ConFieldTypeEnum.COMBO.getValue().equals(fieldType)) {
                            String itemsJson = data.getString("comboitemjson_tag");
                            if (!StringUtils.isEmpty(itemsJson)) {
                                // For example, items
                                // [{Value:a,Caption:Red},{Value:b,Caption:Blue}] become
                                // "a:Red,b:Blue", the same text that ConditionFieldFormPlugin's
                                // import accepts, so an exported file can be imported again.
                                StringBuilder sb = new StringBuilder();
                                JSONObject extraInfo = JSON.parseObject(itemsJson);
                                JSONArray items = extraInfo.getJSONArray("items");
                                for (Object item : items) {
                                    JSONObject item_ = (JSONObject) item;
                                    sb.append(item_.getString("Value")).append(":").append(item_.getString("Caption")).append(",");
                                }
                                // The trailing comma is removed; with no items the builder stays
                                // empty and the cell keeps its queried value.
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                    data.set("comboitem", sb.toString());
                                }
                            }
                        }
                    }
                } else {//没有下拉json,
                    // When the JSON column is not part of the export query, only the combo rows
                    // are collected, and their JSON is loaded by id in a single query.
                    List<DynamicObject> comboData = Arrays.stream(queryValues)
                            .filter(d -> ConFieldTypeEnum.COMBO.getValue().equals(d.getString("fieldtype")))
                            .collect(Collectors.toList());
                    if (comboData.size() > 0) {
                        Set<Long> ids = comboData.stream()
                                .map(d -> d.getLong("id"))
                                .collect(Collectors.toSet());

                        QFilter filter = new QFilter("id", "in", ids);

                        DynamicObjectCollection data = QueryServiceHelper.query("ssc_condition_field", "id,comboitemjson_tag",
                                filter.toArray());
                        if (data == null) {
                            return;
                        }
                        // Records with null JSON are left out of the map, so they are skipped
                        // below and keep their exported comboitem.
                        Map<Long, String> jsonMap = data.stream()
                                .filter(f -> f.getString("comboitemjson_tag") != null)
                                .collect(Collectors.toMap(f -> f.getLong("id"),
                                        f -> f.getString("comboitemjson_tag")));

                        for (DynamicObject combo : comboData) {
                            String itemsJson = jsonMap.get(combo.getLong("id"));
                            if (StringUtils.isEmpty(itemsJson)) {
                                continue;
                            }
                            StringBuilder sb = new StringBuilder();
                            JSONObject extraInfo = JSON.parseObject(itemsJson);
                            JSONArray items = extraInfo.getJSONArray("items");
                            for (Object item : items) {
                                JSONObject item_ = (JSONObject) item;
                                sb.append(item_.getString("Value")).append(":").append(item_.getString("Caption")).append(",");
                            }
                            if (sb.length() > 0) {
                                sb.deleteCharAt(sb.length() - 1);
                                combo.set("comboitem", sb.toString());
                            }
                        }
                    }
                }
            }
        }
    }
}
