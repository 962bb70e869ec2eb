/*
 * Keeps a condition bill's display field in step with its stored condition. conditionshow shows
 * the description text, conditionjson stores that same text, and conditionjson_tag holds the
 * condition JSON. Clicking conditionshow opens the ssc_condition_edit dialog with that JSON, and
 * the desc and conditionJson it returns are written back to all three fields. Load and copy refill
 * conditionshow from conditionjson, and emptying conditionshow clears both stored values.
 */
package kd.ssc.task.formplugin.condition;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;

/**
 * 条件bill的formplugin
 */
public class ConditionFormPlugin extends AbstractBillPlugIn {
    private static final String CB_CONDITION_EDIT = "condition_edit";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("conditionshow");
    }

    @Override
    public void afterLoadData(EventObject e) {
        initData();
        // initData writes to the model, so the changed flag is reset to keep a just-loaded record
        // from looking edited.
        getModel().setDataChanged(false);
        String enable = (String) getModel().getValue("enable");
        if ("0".equals(enable)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"conentpanel"});
        }
    }
    @Override
    public void afterCopyData(EventObject e) {
        //加载、复制时都需要执行这个控件初始化值。
        initData();
    }
    private void initData(){
        IDataModel model = getModel();
        model.setValue("conditionshow",model.getValue("conditionjson"));
    }

    @Override
    public void afterBindData(EventObject e) {
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // The number is locked only in edit status.
        if (opStatus.equals(OperationStatus.EDIT)) {
            getView().setEnable(Boolean.FALSE, new String[]{"number"});
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if ("conditionshow".equals(key)) {
            showConditionForm();
        }
    }

    /**
     * 编辑条件：打开编辑条件的页面
     */
    private void showConditionForm(){
        IDataModel model = getModel();
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("ssc_condition_edit");
        formShowParameter.setCustomParam("conditionJson", model.getValue("conditionjson_tag"));
        //已保存的条件，将其id传入编辑页面
        Long pkValue = (Long) getModel().getDataEntity().getPkValue();
        // A primary key of 0 or less is treated as unsaved, so no conditionId is passed.
        if (pkValue > 0) {
            formShowParameter.setCustomParam("conditionId", pkValue);
        }

        CloseCallBack closeCallBack = new CloseCallBack(this, CB_CONDITION_EDIT);
        formShowParameter.setCloseCallBack(closeCallBack);
        getView().showForm(formShowParameter);
    }
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        if(returnData == null){//没有返回值时不处理
            return;
        }
        if(CB_CONDITION_EDIT.equals(actionId)){
            // The dialog returns a map with desc and conditionJson strings; desc goes to both the
            // display field and conditionjson.
            Map<String,Object> map = (Map<String,Object>)returnData;
            String conditionDesc = (String)map.get("desc");
            String conditionJson = (String)map.get("conditionJson");
            getModel().setValue("conditionshow",conditionDesc);
            getModel().setValue("conditionjson",conditionDesc);
            getModel().setValue("conditionjson_tag",conditionJson);

        }
    }
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel dataModel = getModel();
        String propName = e.getProperty().getName();
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        // Only an emptied conditionshow triggers the clearing; other property changes pass
        // through.
        if("conditionshow".equals(propName) && StringUtils.isEmpty((String) newValue)){
            dataModel.setValue("conditionjson",null);
            dataModel.setValue("conditionjson_tag",null);
        }
    }
}
