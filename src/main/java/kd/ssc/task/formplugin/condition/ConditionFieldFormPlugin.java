/*
 * Drives the condition field bill, whose field type decides which extra settings it carries: a
 * base data type or a list of combo items. Combo items are kept in three model fields: comboitem
 * for display, comboitemjson with the same comma-joined caption text, and comboitemjson_tag with
 * the items as {"items":[{Value,Caption},...]} JSON. Items are edited in the modal ssc_comboitem
 * dialog, whose result closedCallBack turns into all three values, or are parsed from key:value
 * text by beforeImportData during import. On load and copy, initData rebuilds comboitem from
 * comboitemjson, and a field type change clears the settings of the type being left.
 */
package kd.ssc.task.formplugin.condition;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.servicehelper.basedata.BaseDataRefrenceHelper;
import kd.bos.util.JSONUtils;
import kd.ssc.task.business.condition.ConFieldTypeEnum;

public class ConditionFieldFormPlugin extends AbstractBillPlugIn {

    /**
     * Key of the control that shows the combo captions and opens the item editor when clicked; it
     * is also the model field that holds the caption text.
     */
    private static final String KEY_COMBO_ITEM = "comboitem";

    /**
     * Action id that ties the item editor's close back to closedCallBack.
     */
    private static final String CB_EDIT_CONDITION = "editCondition";

    @Override
    public void registerListener(EventObject e) {
        // Only clicks on the combo item control are registered, so it is the only key click
        // handles.
        this.addClickListeners(KEY_COMBO_ITEM);
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (KEY_COMBO_ITEM.equals(key)) {
            showConditionEditForm();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = getModel();
        String propName = e.getProperty().getName();
        // Only the first entry of the change set is read, so each event is assumed to carry at
        // least one change.
        ChangeData[] valueSet = e.getChangeSet();
        Object oldValue = valueSet[0].getOldValue();
        Object newValue = valueSet[0].getNewValue();
        if (KEY_COMBO_ITEM.equals(propName)) {
            if (ObjectUtils.isEmpty(newValue)) {
                //当用户清空 下拉列表的值时，清空保存在数据库中 下拉列表的json
                model.setValue("comboitemjson", null);
                model.setValue("comboitemjson_tag", null);
            }
        } else if ("fieldtype".equals(propName)) {
            // The branch depends on the old type. Leaving base data clears the chosen base data
            // type, and leaving combo clears the captions, so a field keeps no settings of a type
            // it no longer has. For example, switching from combo to another type nulls comboitem.
            if (ConFieldTypeEnum.BASE_DATA.getValue().equals(oldValue)) {
                model.setValue("basedatatype", null);
            } else if (ConFieldTypeEnum.COMBO.getValue().equals(oldValue)) {
                model.setValue(KEY_COMBO_ITEM, null);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        IDataModel model = getModel();
        Object returnData = event.getReturnData();
        String actionId = event.getActionId();
        if (CB_EDIT_CONDITION.equals(actionId)) {
            // An editor closed without returning data leaves all three combo fields untouched.
            if (ObjectUtils.isEmpty(returnData)) {
                return;
            }
            // The editor's list is wrapped as {"items": [...]}, and the captions are read back
            // from that JSON, so the display text and the stored JSON come from the same data.
            String comboJsonStr = convertCombo2Json(returnData);
            String comboItemDes = getCaptionFromComboJson(comboJsonStr);
            // The caption text goes to both the display field and comboitemjson, while
            // comboitemjson_tag keeps the full Value/Caption JSON that the editor is reopened
            // with.
            model.setValue(KEY_COMBO_ITEM, comboItemDes);
            model.setValue("comboitemjson", comboItemDes);
            model.setValue("comboitemjson_tag", comboJsonStr);
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copied record needs its display field rebuilt from comboitemjson just as a loaded one
        // does.
        initData();
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        IDataModel model = getModel();
        String type = (String) model.getValue("fieldtype");
        DynamicObject baseDataType = (DynamicObject) model.getValue("basedatatype");
        // An imported row may carry a base data type while its field type is something else. That
        // stray value is cleared, matching the rule that propertyChanged keeps in the form.
        if (!ConFieldTypeEnum.BASE_DATA.getValue().equals(type) && baseDataType != null) {
            model.setValue("basedatatype", null);
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        /*判断该条件字段是否已被引用*/
        boolean referenced = BaseDataRefrenceHelper.isRefrenced("ssc_condition_field", getModel().getDataEntity().getPkValue());
        // Once other data refers to this condition field, its type and base data type are locked
        // so existing references keep their meaning.
        if (referenced) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"fieldtype"});
            this.getView().setEnable(Boolean.FALSE, new String[]{"basedatatype"});
        }
        String enable = (String) getModel().getValue("enable");
        // A record whose enable value is "0" gets its content panel disabled.
        if ("0".equals(enable)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"conentpanel"});
        }
        initData();
        // initData writes into the model, so the data-changed flag is reset afterwards; otherwise
        // a freshly opened record would look edited.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // The number can be entered while creating a record but is locked once the form opens in
        // edit status.
        if (opStatus.equals(OperationStatus.EDIT)) {
            getView().setEnable(Boolean.FALSE, new String[]{"number"});
        }
    }

    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        // The source row holds the raw import data; values written back into it, such as comboitem
        // below, replace what the file held.
        JSONObject row = (JSONObject) e.getSourceData();

        String fieldType = row.getString("fieldtype");

        // A row of base data type must name a base data type; otherwise the row is cancelled with
        // a message.
        if (ConFieldTypeEnum.BASE_DATA.getValue().equals(fieldType)) {
            JSONObject baseDataType = row.getJSONObject("basedatatype");
            if (ObjectUtils.isEmpty(baseDataType)) {
                e.setCancel(true);
                e.addCancelMessage(0, -1, ResManager.loadKDString("当字段类型为基础资料时，基础资料类型必录。", "ConditionFieldFormPlugin_0",
                        "ssc-task-formplugin", new Object[0]));
            }
        } else if (ConFieldTypeEnum.COMBO.getValue().equals(fieldType)) {//校验下拉列表
            String comboItem = row.getString(KEY_COMBO_ITEM);
            if (!StringUtils.isBlank(comboItem)) {
                // Parses text of the form key1:value1,key2:value2. Each comma-separated piece must
                // split on ':' into exactly two parts, so "a" or "a:b:c" fails. The first bad
                // piece cancels the row with a single message and stops the loop.
                String[] arr = comboItem.split(",");
                List<Map<String, String>> items = new ArrayList<>(4);
                Set<String> keySet = new HashSet<>();
                Set<String> valueSet = new HashSet<>();
                for (String s : arr) {
                    String[] pair = s.split(":");
                    if (pair.length != 2) {
                        e.setCancel(true);
                        //不符合格式要求
                        e.addCancelMessage(0, -1,
                                ResManager.loadKDString("下拉项不符合格式要求，请按照：key1:value1,key2:value2的格式编辑内容。",
                                        "ConditionFieldFormPlugin_2", "ssc-task-formplugin", new Object[0]));
                        if (!items.isEmpty()) {
                            items = null;
                        }
                        break;
                    } else {
                        String key = pair[0];
                        String value = pair[1];
                        // The key and the value are each capped at 50 characters, so a
                        // 51-character key cancels the row.
                        if (key.length() > 50 || value.length() > 50) {
                            e.setCancel(true);
                            //下拉项的Key和值长度不能超过50
                            e.addCancelMessage(0, -1, ResManager.loadKDString("下拉项的key和value长度不能超过50。",
                                    "ConditionFieldFormPlugin_3", "ssc-task-formplugin", new Object[0]));
                            break;
                        } else {
                            // Set.add returns false on a repeat, so a second piece with an already
                            // used key, or one with an already used value, cancels the row.
                            if (!keySet.add(key)) {
                                //如果不能添加，则该key是重复的
                                e.setCancel(true);
                                e.addCancelMessage(0, -1, ResManager.loadKDString("下拉项的key不能重复。",
                                        "ConditionFieldFormPlugin_4", "ssc-task-formplugin", new Object[0]));
                                break;
                            }
                            if (!valueSet.add(value)) {
                                //如果不能添加，则该value是重复的
                                e.setCancel(true);
                                e.addCancelMessage(0, -1, ResManager.loadKDString("下拉项的value不能重复。",
                                        "ConditionFieldFormPlugin_5", "ssc-task-formplugin", new Object[0]));
                                break;
                            }
                        }
                        // Items use the Value/Caption keys that getCaptionFromComboJson reads and
                        // that the list export turns back into key:value text.
                        Map<String, String> item = new HashMap<>(2);
                        item.put("Value", key);
                        item.put("Caption", value);
                        items.add(item);
                    }

                }//for end

                // Any failure found in the loop ends the handler here, before anything is written
                // to the row or the model.
                if (e.isCancel()) {
                    return;
                }
                if (items != null && items.size() > 0) {
                    // Captions keep the item order, as in the dialog path. Example: "a:Red,b:Blue"
                    // gives items [{Value:a,Caption:Red},{Value:b,Caption:Blue}] and display text
                    // "Red,Blue".
                    List<String> captions = items.stream().map(i -> i.get("Caption")).collect(Collectors.toList());
                    // The display text is cut to its first 255 characters, while the JSON below
                    // keeps every item in full.
                    String itemDes = StringUtils.substring(String.join(",", captions), 0, 255);
                    row.put(KEY_COMBO_ITEM, itemDes);
                    getModel().setValue("comboitemjson", itemDes);

                    Map<String, List<Map<String, String>>> itemMap = new HashMap<>(1);
                    itemMap.put("items", items);
                    // Stored as {"items": [...]}, the same shape that convertCombo2Json builds, so
                    // the editor can reopen imported fields.
                    getModel().setValue("comboitemjson_tag", SerializationUtils.toJsonString(itemMap));
                }

            } else {
                // Null or whitespace-only item text counts as missing.
                e.setCancel(true);
                //当字段类型为下拉列表时，下拉项必录。
                e.addCancelMessage(0, -1, ResManager.loadKDString("当字段类型为下拉列表时，下拉项必录。",
                        "ConditionFieldFormPlugin_1", "ssc-task-formplugin", new Object[0]));
            }
        }

    }

    /**
     * Copies the stored caption text into the combo display field; called after load and after
     * copy.
     */
    private void initData() {
        IDataModel model = getModel();
        model.setValue(KEY_COMBO_ITEM, model.getValue("comboitemjson"));
    }

    private void showConditionEditForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ssc_comboitem");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //下拉项页面传值json串，得到的返回值就是key键值对的value字段
        String comboJson = (String) getModel().getValue("comboitemjson_tag");
        showParameter.setCustomParam("value", comboJson);
        CloseCallBack closeCallBack = new CloseCallBack(this, CB_EDIT_CONDITION);
        showParameter.setCloseCallBack(closeCallBack);
        getView().showForm(showParameter);
    }

    // region 下拉列表相关方法
    public String convertCombo2Json(Object returnData) {
        // Expects a map whose "value" entry is the item list. When that entry is missing, null is
        // returned, and closedCallBack then writes null into all three fields.
        Map<String, Object> ret = (Map<String, Object>) returnData;
        if (ret == null) {
            return null;
        }
        Object valueJson = ret.get("value");
        if (valueJson == null) {
            return null;
        }
        List<Map<String, Object>> items = (List<Map<String, Object>>) valueJson;
        Map<String, Object> reMap = new HashMap<>(1);
        reMap.put("items", items);
        return JSONObject.toJSONString(reMap);
    }

    public String getCaptionFromComboJson(Object fieldPropJSON) {
        // Null or blank JSON yields null. Otherwise the Caption of each item is joined with commas
        // in list order and cut to 255 characters, so items captioned Red and Blue give
        // "Red,Blue".
        if (fieldPropJSON == null || StringUtils.isBlank(fieldPropJSON.toString())) {
            return null;
        }
        // A JSON without an items entry yields null here too.
        List<Map<String, Object>> maps = convertJson2List((String) fieldPropJSON);
        if (maps == null) {
            return null;
        }
        String caption = maps.stream().map(item -> item.get("Caption").toString()).collect(Collectors.joining(","));
        return StringUtils.substring(caption, 0, 255);
    }

    private List<Map<String, Object>> convertJson2List(final String jsonStr) {
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        if (jsonObject == null) {
            return null;
        }
        Object value = jsonObject.get("items");
        List<Map<String, Object>> items = null;
        if (value != null) {
            try {
                // The items value is turned back into JSON text and parsed as a List of maps. Any
                // parse failure is rethrown as a KDException with error code IOException and the
                // original message.
                items = (List<Map<String, Object>>) JSONUtils.cast(value.toString(), List.class);
            } catch (Exception e) {
                throw new KDException(new ErrorCode("IOException", e.getMessage()));
            }
        }
        return items;
    }

    // endregion
}
