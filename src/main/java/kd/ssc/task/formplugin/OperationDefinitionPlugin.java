/*
 * Maintains the list of operations for one bill type in the "entryentity" grid. At initialize, the
 * bill type id and entity key are read from the show parameters, with defaults of 1 and
 * "task_billtype". When a new record is created, rows already stored in task_operationbase for
 * that bill type are copied into the grid; if there are none, one blank row is added. Clicking the
 * button on "operationnumber" opens task_operationlist modally for the entity key, and
 * closedCallBack writes the chosen number and name into the current row. Every row added to the
 * grid is stamped with the bill type id.
 */
package kd.ssc.task.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMUtil;
import kd.bos.orm.query.QFilter;

public class OperationDefinitionPlugin  extends AbstractBillPlugIn implements ClickListener{

    /**
     * Bill type id taken from the "billtypeid" custom parameter, defaulting to 1. It is used both
     * to query stored operations and to stamp each grid row.
     */
    private int billtypeid;
    private String entityKey=null;

    @Override
    public void initialize(){
        super.initialize();
        TextEdit edit = this.getControl("operationnumber");
        edit.addButtonClickListener(this);
        // getParam must run here so that billtypeid and entityKey are set before
        // afterCreateNewData and the click handler read them.
        getParam();
    }

    private void getParam(){
        if(this.getView().getFormShowParameter().getCustomParam("billtypeid")!=null){
            // The cast needs the parameter to arrive as an Integer; any other type throws
            // ClassCastException.
            billtypeid = (Integer)this.getView().getFormShowParameter().getCustomParam("billtypeid");
        }else{
            billtypeid=1;
        }
        if(this.getView().getFormShowParameter().getCustomParam("entityKey")!=null){
            entityKey=(String)this.getView().getFormShowParameter().getCustomParam("entityKey");
        }else{
            entityKey="task_billtype";
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        if (key.equalsIgnoreCase("operationnumber")) {
            // 操作编码按钮点击后选择单据操作
            getBilloperation();
        }
    }

    /**
     * 获取单据操作
     */
    private void getBilloperation() {
        Map<String,Object> para = new HashMap<>();
        para.put("formId","task_operationlist");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // When the entity key is the literal text "null", no list form opens and the user is told
        // to enter the operation by hand.
        if(entityKey.equalsIgnoreCase("null")){
            this.getView().showMessage(ResManager.loadKDString("此单据不存在实体,请手工录入。","OperationDefinitionPlugin_0",
                    "ssc-task-formplugin"));
        }else{
            showParameter.setCustomParam("entityKey",entityKey);
            // closedCallBack matches the action id "operationnumber" to recognise the return from
            // this form.
            CloseCallBack closeCallBack =  new CloseCallBack(this,"operationnumber");
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * 关闭回调事件
     * @param e 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if("operationnumber".equalsIgnoreCase(e.getActionId()) && e.getReturnData() != null){
            // The list form is expected to return a map with the keys operationnumber and
            // operationname.
            Map<String,String> ret = (Map<String,String>)e.getReturnData();
            int currentRowIndex=this.getModel().getEntryCurrentRowIndex("entryentity");
            IDataModel model = this.getModel();
            model.setValue("operationnumber",ret.get("operationnumber"),currentRowIndex);
            model.setValue("operationname",ret.get("operationname"),currentRowIndex);
            // The bill type is written in string form, so 1 becomes "1".
            model.setValue("billtypeid",String.valueOf(billtypeid),currentRowIndex);
        }
    }

    /**
     * 创建新单据触发
     * @param e 触发事件
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection operations = getData(billtypeid);
        if (operations.size() != 0){
            for(int i = 0; i < operations.size(); i++){
                // Each pass adds one row, so on an empty grid the row at index i lines up with
                // operations.get(i).
                dataModel.createNewEntryRow("entryentity");
                DynamicObjectCollection collection = (DynamicObjectCollection) dataModel.getDataEntity().get("entryentity");
                // The property at index 0 of row i takes the stored entryid before the visible
                // fields are filled.
                collection.get(i).set(0, operations.get(i).getItem("entryid"));
                dataModel.setValue("operationnumber",operations.get(i).getItem("operationnumber"),i);
                dataModel.setValue("operationname",operations.get(i).getItem("operationname"),i);
                dataModel.setValue("billtypeid",operations.get(i).getItem("billtypeid"),i);
            }
        }else{
            // With no stored operations, a single blank row is added that carries only the bill
            // type id.
            int rowindex = dataModel.createNewEntryRow("entryentity");
            dataModel.setValue("billtypeid",billtypeid,rowindex);
        }
    }

    /**
     * 新增行触发
     * @param e 触发事件
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        // afterAddRow fires for any entry grid, but only rows of "entryentity" get the bill type.
        if ("entryentity".equalsIgnoreCase(entryName)){
            IDataModel model = this.getModel();
            model.setValue("billtypeid", String.valueOf(billtypeid),e.getInsertRow());
        }
    }

    /**
     * 获取数据集
     * @param billTypeId 单据类型id
     * @return 数据集
     */
    private DynamicObjectCollection getData(int billTypeId){
        ORM orm = ORM.create();
        QFilter filter = new QFilter("billtypeid","=",billTypeId);
        QFilter[] filters = {filter};
        // Reads number, name, bill type, id and entryid for every operation whose billtypeid
        // equals the given id.
        DataSet dataset =  orm.queryDataSet("operation","task_operationbase","operationnumber,operationname,billtypeid,id,entryid",filters);
        try{
            // The result is converted to a task_operation collection, and the finally block closes
            // the DataSet even if the conversion throws.
            return ORMUtil.toDynamicObjectCollection(dataset,"task_operation");
        }finally {
            dataset.close();
        }
    }
}
