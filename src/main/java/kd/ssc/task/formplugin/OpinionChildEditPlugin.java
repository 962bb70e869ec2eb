/*
 * Edits the processing opinion for each dimension of a task type and bill type pair. When a new
 * record is created, tasktype and billtype are read from the show parameters, and matching rows
 * are loaded from task_dealopinions_child. That many "dimensionentry" rows are then created, and
 * each dimension and opinion is copied into them. Clicking "influencefactor" looks up the bill
 * bound to the bill type in task_taskbill; if that bill has a usable number and a name,
 * task_proptree opens modally for it. The close callback then fills the current dimension row from
 * the tree's choice.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OpinionChildEditPlugin  extends AbstractBillPlugIn implements ClickListener {
    /**
     *  插件初始化
     */
    @Override
    public void initialize() {
        super.initialize();
        //添加监听事件
        this.addClickListeners("influencefactor");
    }
    /**
     *  点击事件
     * @param evt 事件源
     */
    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key.equalsIgnoreCase("influencefactor")) {
            // Opens the field tree of the bound bill so the user can pick a dimension.
            getBindBillTree();
        }
    }

    /**
     *  创建新单据
     * @param e 事件源
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        IDataModel dataModel = this.getModel();
        createNewEntryData(dataModel);
    }

    /**
     *  处理新建 分录默认值逻辑
     */
    protected void createNewEntryData(IDataModel dataModel) {
        // 获取参数
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // Both values come from the opener's custom parameters and are cast to String, so they
        // must be passed as strings.
        String tasktype = (String)customParams.get("tasktype");
        String billtype = (String)customParams.get("billtype");
        // 查询分录数据
        DynamicObjectCollection entryInfo = getEntryInfo(tasktype,billtype);
        // When no stored rows match, no dimension rows are created.
        if (entryInfo.size() >= 1) {
            // 创建分录数
            dataModel.batchCreateNewEntryRow("dimensionentry", entryInfo.size());
            // 填充分录值
            initEntryDefaultData(dataModel, entryInfo,tasktype,billtype);
        }
    }

    /**
     * 获取分录信息
     *
     */
    private DynamicObjectCollection getEntryInfo(String tasktype,String billtype){
        ORM orm = ORM.create();
        QFilter tasktypeFilter = new QFilter("tasktype","=",tasktype);
        QFilter billtypeFilter = new QFilter("billtype","=",billtype);
        // The aliases make the plain collection expose the entry fields as entryid, distimsions
        // and dealopinion, which are the names initEntryDefaultData reads.
        String selectFields = "id,dimensionentry.id entryid,dimensionentry.distimsions distimsions,dimensionentry.dealopinion dealopinion,influencefactor";
        DataSet dataset =  orm.queryDataSet("tk.CoefficientsChildEditPlugin.getEntryInfo", "task_dealopinions_child",
                selectFields,new QFilter[]{tasktypeFilter,billtypeFilter});
        try{
            // A plain collection is returned, so its rows are read by alias and not through the
            // bill's entity type.
            return orm.toPlainDynamicObjectCollection(dataset);
        }finally {
            dataset.close();
        }
    }

    /**
     * 填充默认创建的分录
     *
     */
    protected void initEntryDefaultData(IDataModel dataModel, DynamicObjectCollection entryInfo,String tasktype,String billtype) {
        // Row i of the grid takes entry i of the query result. This relies on
        // batchCreateNewEntryRow having made exactly entryInfo.size() rows on an empty grid.
        for (int i = 0; i < entryInfo.size(); i++) {
            DynamicObject entryInfoOne = entryInfo.get(i);
            // 任务单据类型
            dataModel.setValue("tasktype", tasktype);
            // 单据类型
            dataModel.setValue("billtype", billtype);
            // 维度
            dataModel.setValue("distimsions", entryInfoOne.getString("distimsions"), i);
            // 处理意见
            dataModel.setValue("dealopinion", entryInfoOne.getString("dealopinion"), i);

        }
    }


    /**
     * 获取绑定单据
     */
    private void getBindBillTree() {
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String billtype = (String)customParams.get("billtype");
        // Each element of the list is a map holding bindid, bindnumber and bindname for one bound
        // bill.
        ArrayList<HashMap> billInfo = getBillTypeBindBill(billtype);

        // Only the first bound bill returned is used.
        HashMap bindBill = billInfo.get(0);
        String entityKey=(String)bindBill.get("bindnumber");
        String entityName=(String)bindBill.get("bindname");
        // The form id set here is replaced by task_proptree before showForm, so only task_proptree
        // is ever opened.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("task_billtypeconditons");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // A null key, a single space or the literal text "null" all count as having no bound bill.
        if(entityKey == null || entityKey.equalsIgnoreCase(" ")|| entityKey.equalsIgnoreCase("null")){
            this.getView().showMessage(ResManager.loadKDString("请选择要绑定的单据。","OpinionChildEditPlugin_0",
                    "ssc-task-formplugin"));
        } else {
            if(entityName==null){
                this.getView().showMessage(ResManager.loadKDString("请先录入名称。","OpinionChildEditPlugin_1",
                        "ssc-task-formplugin"));
            }else{
                showParameter.setFormId("task_proptree");
                showParameter.setCustomParam("entityKey", entityKey);
                showParameter.setCustomParam("entityName", entityName);
                // closedCallBack matches the action id "getBindBillTree" to recognise the tree's
                // return.
                CloseCallBack closeCallBack = new CloseCallBack(this, "getBindBillTree");
                showParameter.setCloseCallBack(closeCallBack);
                this.getView().showForm(showParameter);
            }
        }

    }
    /**
     * 获取单据类型绑定的单据数据集
     * @return 数据集
     */
    private ArrayList<HashMap> getBillTypeBindBill(String billtype) {

        HashMap dataMap = new HashMap();
        ArrayList<HashMap> dataList = new ArrayList();

        ORM orm = ORM.create();
        QFilter idFilter = new QFilter("id","=",billtype);
        String selectFields = "id,bindbill.id bindid,bindbill.number bindnumber,bindbill.name bindname";
        // Selects the bound bill's id, number and name for the task_taskbill row whose id equals
        // billtype.
        DataSet dataset = orm.queryDataSet("tk.InputCoeficientsEditPlugin.getBillTypeBindBill", "task_taskbill",
                selectFields, new QFilter[]{idFilter});
        try{
            Iterator<Row> rows =  dataset.iterator();
            while (rows.hasNext()) {
                Row row = rows.next();
                // A fresh map for each row keeps list entries from sharing values.
                dataMap = new HashMap();
                dataMap.put("bindid", row.getString("bindid"));
                dataMap.put("bindnumber", row.getString("bindnumber"));
                dataMap.put("bindname", row.getString("bindname"));
                dataList.add(dataMap);
            }
        }finally {
            // The DataSet is closed even if iterating the rows throws.
            dataset.close();

        }
        return dataList;
    }

    /**
     * 关闭回调事件
     *
     * @param e 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        IDataModel model = this.getModel();
        // The returned "key" goes to bindbillnumber and "alias" goes to distimsions, both on the
        // current dimensionentry row.
        if ("getBindBillTree".equalsIgnoreCase(e.getActionId()) && e.getReturnData() != null) {
            Map<String, String> ret = (Map<String, String>) e.getReturnData();
            // The row index is read when the callback runs, so the values go to whichever
            // dimension row is current at that moment.
            int currentRowIndex = this.getModel().getEntryCurrentRowIndex("dimensionentry");
            model.setValue("bindbillnumber", ret.get("key"), currentRowIndex);
            model.setValue("distimsions", ret.get("alias"), currentRowIndex);
        }
    }

}
