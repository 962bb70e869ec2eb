/*
 * Edits, per shared center, how long a task may stay waiting for assignment for a given credit
 * level and set of business bill types. After binding, the entry grid is filled from the stored
 * task_creditappwaittime records whose createorg is the center. The save button validates the rows
 * and, if they pass, replaces all stored records of the center in one transaction, then writes the
 * saved ids back to the rows. The enable and disable buttons change the selected rows in the grid
 * and update the stored records that already have ids. The F7 and quick-add listeners restrict and
 * prepare the bill type choice for the current center.
 */
package kd.ssc.task.formplugin.credit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeQuickAddNewEvent;
import kd.bos.form.field.events.BeforeQuickAddNewListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.task.business.helper.CreditServiceHelper;

/**
 * description: 信用配置-任务待分配状态停留时间
 */
public class CreditAppWaittimeFormPlugin extends CreditAbstractFormPlugin implements BeforeF7SelectListener, BeforeQuickAddNewListener {

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Credit level registers only the F7 listener, and beforeF7Select builds no filter for it,
        // so its selection list is unfiltered. Bill type also registers the quick-add listener.
        BasedataEdit creditLevel = this.getControl("creditlevel");
        creditLevel.addBeforeF7SelectListener(this);
        //业务单据
        BasedataEdit billType = this.getControl("billtype");
        billType.addBeforeF7SelectListener(this);
        billType.addBeforeQuickAddNewListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // New data defaults useorg to the shared center given by the opener.
        this.getModel().setValue("useorg", this.sscid);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        initFormData();
        // Filling the grid through setValue marks the model as changed. Clearing the flag
        // afterwards keeps freshly opened, untouched data from counting as edited.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        BasedataEdit baseData = (BasedataEdit) e.getSource();
        String key = baseData.getKey();
        List<QFilter> qFilters = new ArrayList<>();
        // Bill types are limited to those of this shared center that are enabled and whose bound
        // bill number is among the numbers returned by queryEnableFircmCreditArg.
        if ("billtype".equals(key)) {
            // 获取启用信用参数的单据编码
            Set<String> creditArgs = CreditServiceHelper.queryEnableFircmCreditArg();
            QFilter sscidFil = new QFilter("ssccenter", "=", Long.valueOf(this.sscid));
            QFilter enableFil = new QFilter("enable", "=", '1');
            QFilter numFil = new QFilter("bindbill.number", "in", creditArgs);
            qFilters.add(sscidFil);
            qFilters.add(enableFil);
            qFilters.add(numFil);
        }
        // The list's filters are replaced only when some were built, which happens only for bill
        // type.
        if (qFilters.size() > 0) {
            ListShowParameter showParam = (ListShowParameter) e.getFormShowParameter();
            showParam.getListFilterParameter().setQFilters(qFilters);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        // The operation keys are donothing ones, so the real work happens here. Save runs only
        // after checkData passes, and its messages go to the parent view. Disable passes "0" and
        // enable passes "1" to updateStatus.
        if("donothing_save".equals(key)){
            boolean checkResult = checkData(this.getView().getParentView());
            if (checkResult) {
                saveData(this.getView().getParentView());
            }
        }else if("donothing_disable".equals(key)){
            updateStatus("0");
        }else if("donothing_enable".equals(key)){
            updateStatus("1");
        }
    }

    /**
    * description: 给表单赋值
    */
    private void initFormData() {
        // Records come back ordered by the credit level's maxvalue and then by waittime ascending,
        // and grid row i takes record i. With no stored record, the method returns and the grid
        // stays empty.
        QFilter sscFilter = new QFilter("createorg", "=", Long.valueOf(this.sscid));
        DynamicObject[] dynObjs = BusinessDataServiceHelper.load("task_creditappwaittime",
                "id,creditlevel,billtype,waittime,timeunit,enable",
                new QFilter[] { sscFilter }, "creditlevel.maxvalue,waittime asc");
        if (dynObjs == null || dynObjs.length == 0) {
            return;
        } else {
            IDataModel model = this.getModel();
            // All rows are created in one batch before filling, so every index i used by setValue
            // already exists.
            model.batchCreateNewEntryRow("entryentity", dynObjs.length);
            for (int i = 0; i < dynObjs.length; i++) {
                DynamicObject dynObj = dynObjs[i];
                // The row keeps the stored record's id. saveData and updateStatus use it to write
                // to that record instead of creating a new one.
                model.setValue("id", dynObj.get("id"), i);
                model.setValue("creditlevel", dynObj.get("creditlevel"), i);
                //当成多选基础资料赋值
                DynamicObjectCollection billTypes = (DynamicObjectCollection) dynObj.get("billtype");
                // The stored bill type collection holds link rows. Their fbasedataid_id values are
                // the chosen bill type ids, and the array of those ids is set as the multi-select
                // value.
                List<Long> billTypeIds = new ArrayList<>(8);
                for (DynamicObject billType : billTypes) {
                    billTypeIds.add(billType.getLong("fbasedataid_id"));
                }
                model.setValue("billtype", billTypeIds.toArray(), i);
                model.setValue("waittime", dynObj.get("waittime"), i);
                model.setValue("timeunit", dynObj.get("timeunit"), i);
                model.setValue("enable", dynObj.get("enable"), i);
            }
            this.getView().updateView("entryentity");
        }
    }

    /**
    * description: 校验保存的数据，信用等级及业务单据不能为空
    *
    */
    private boolean checkData(IFormView parentView) {
        // Every row is checked and all messages are collected, so the user sees every problem at
        // once. Each message ends with a fullwidth semicolon.
        DynamicObjectCollection dynObjs = this.getModel().getEntryEntity("entryentity");
        StringBuilder info = new StringBuilder();
        // Maps each credit level id to groups of rows, each keyed by its 1-based row numbers as
        // text and holding that group's bill type ids. checkBillTypeRepeat fills it.
        Map<Long, Map<String, Set<Long>>> rowDataMap = new HashMap<>(dynObjs.size());
        for (int i = 0; i < dynObjs.size(); i++) {
            DynamicObject dynObj = dynObjs.get(i);
            DynamicObject creditLevel = dynObj.getDynamicObject("creditlevel");
            if (creditLevel == null) {
                String message = String.format(ResManager.loadKDString("第%s行信用等级不允许为空；", "CreditAppWaittimeFormPlugin_0", "ssc-task-formplugin", new Object[0]), i + 1);
                info.append(message);
            }
            DynamicObjectCollection billTypes = dynObj.getDynamicObjectCollection("billtype");
            if (billTypes.size() == 0) {
                String message = String.format(ResManager.loadKDString("第%s行业务单据不允许为空；", "CreditAppWaittimeFormPlugin_1", "ssc-task-formplugin", new Object[0]), i + 1);
                info.append(message);
            }
            //信用等级和业务单据都有值时才校验重复设置
            if (creditLevel != null && billTypes.size() > 0) {
                checkBillTypeRepeat(rowDataMap, dynObjs, creditLevel, billTypes, i);
            }
            BigDecimal waitTime = dynObj.getBigDecimal("waittime");
            // A wait time of zero is reported with the "may not be empty" message, so zero counts
            // as not filled in.
            if (waitTime.compareTo(BigDecimal.ZERO) == 0) {
                String message = String.format(ResManager.loadKDString("第%s行待分配状态停留时间不允许为空；", "CreditAppWaittimeFormPlugin_2", "ssc-task-formplugin", new Object[0]), i + 1);
                info.append(message);
            }
        }
        // A key containing a comma means rows of the same credit level share a bill type. The key
        // itself, such as "1,3", goes into the message as the list of row numbers.
        Iterator<Map.Entry<Long, Map<String, Set<Long>>>> it = rowDataMap.entrySet().iterator();
        while (it.hasNext()) {
            Map<String, Set<Long>> billTypeMap = it.next().getValue();
            Set<String> keySet = billTypeMap.keySet();
            for (String key : keySet) {
                if (key.indexOf(',') > -1) {
                    String message = String.format(ResManager.loadKDString("第%s行业务单据不能重复设置；", "CreditAppWaittimeFormPlugin_3", "ssc-task-formplugin", new Object[0]),
                            key);
                    info.append(message);
                }
            }
        }
        if (info.length() > 0) {
            // The last character, the semicolon of the final message, is dropped before the tip is
            // shown.
            parentView.showTipNotification(info.substring(0, info.length() - 1));
            return false;
        } else {
            return true;
        }
    }

    /**
    * description: 验证业务单据的重复设置
    */
    private void checkBillTypeRepeat(Map<Long, Map<String, Set<Long>>> rowDataMap, DynamicObjectCollection dynObjs,
                                     DynamicObject creditLevel, DynamicObjectCollection billTypes, int rowIndex) {
        // Example: rows 1 and 3 both use level A, row 1 with bill types {X, Y} and row 3 with {Y}.
        // After row 1, the map for A is {"1": {X, Y}}. At row 3, Y is found in group "1", so that
        // group is replaced by "1,3" holding {X, Y}. Rows with different credit levels are kept in
        // separate maps and never conflict.
        Long levelId = creditLevel.getLong("id");
        Map<String, Set<Long>> billTypeMap = rowDataMap.get(levelId);
        Set<Long> billTypeIds = new HashSet<>();
        if (billTypeMap != null) {
            for (DynamicObject billType : billTypes) {
                billTypeIds.add(billType.getLong("fbasedataid_id"));
            }
            boolean isRepeat = false;
            //有交集不可以； 如果有重复，合并两者的billTyes，并以上一行的行号 OR （当前行行号）的组合形式存在，作为错误提示的显示内容
            idLoop: for (Long id : billTypeIds) {
                Iterator<Map.Entry<String, Set<Long>>> iterator = billTypeMap.entrySet().iterator();
                Map.Entry<String, Set<Long>> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    if (entry.getValue().contains(id)) {
                        Set<Long> mergedIds = new HashSet<>();
                        mergedIds.addAll(billTypeIds);
                        mergedIds.addAll(entry.getValue());
                        String key = entry.getKey();
                        // 重置map的key值
                        billTypeMap.remove(key);
                        billTypeMap.put(key + ',' + (rowIndex + 1), mergedIds);
                        isRepeat = true;
                        break idLoop;
                    }
                }
            }
            // When no id overlaps, the row starts its own group under its own row number.
            if (!isRepeat) {
                billTypeMap.put(String.valueOf(rowIndex + 1), billTypeIds);
            }
        } else {
            billTypeMap = new HashMap<>(8);
            for (DynamicObject billType : billTypes) {
                billTypeIds.add(billType.getLong("fbasedataid_id"));
            }
            billTypeMap.put(String.valueOf(rowIndex + 1), billTypeIds);
        }
        // The put is needed for a level seen for the first time, where a new map was just created.
        // For a known level it stores the same map again.
        rowDataMap.put(levelId, billTypeMap);
    }

    /**
    * description: 保存，表体行的业务单据多选
    */
    private void saveData(IFormView parentView) {
        // Each grid row becomes a fresh object. Rows carrying a stored id keep it, so after the
        // center's records are deleted the save writes them back under the same key. New rows take
        // the key the save assigns, which is read back after a successful save.
        DynamicObjectCollection dynObjs = this.getModel().getEntryEntity("entryentity");
        List<DynamicObject> appwaitTimes = new ArrayList<>(8);
        String userId = RequestContext.get().getUserId();
        for (DynamicObject dynObj : dynObjs) {
            DynamicObject appwaitTime = BusinessDataServiceHelper.newDynamicObject("task_creditappwaittime");
            // createtime is set to now for every row, existing ones included, because the stored
            // record is fully replaced.
            Date date = new Date();
            Long id = dynObj.getLong("id");
            if (id > 0) {
                // 重新将其状态改成C
                appwaitTime.set("id", id);
            }
            appwaitTime.set("createtime", date);
            appwaitTime.set("modifytime", date);
            // Creator and modifier are both the current user, and createorg is the shared center
            // that the delete filter and initFormData use.
            appwaitTime.set("creator_id", Long.valueOf(userId));
            appwaitTime.set("modifier_id", Long.valueOf(userId));
            appwaitTime.set("createorg_id", Long.valueOf(this.sscid));
            appwaitTime.set("status", "C");
            appwaitTime.set("enable", dynObj.get("enable"));
            appwaitTime.set("waittime", dynObj.get("waittime"));
            appwaitTime.set("timeunit", dynObj.get("timeunit"));
            DynamicObject creditLevel = dynObj.getDynamicObject("creditlevel");
            if (creditLevel != null) {
                appwaitTime.set("creditlevel_id", creditLevel.getLong("id"));
            }
            DynamicObjectCollection billTypes = dynObj.getDynamicObjectCollection("billtype");
            // Each chosen bill type becomes a link row in the new object's multi-select
            // collection, holding only the bill type id.
            if (billTypes.size() > 0) {
                DynamicObjectCollection newBillTypes = appwaitTime.getDynamicObjectCollection("billtype");
                for (DynamicObject billType : billTypes) {
                    DynamicObject newBillType = newBillTypes.addNew();
                    newBillType.set("fbasedataid_id", billType.getLong("fbasedataid_id"));
                }
                appwaitTime.set("billtype", newBillTypes);
            }
            appwaitTimes.add(appwaitTime);
        }
        QFilter sscFilter = new QFilter("createorg", "=", Long.valueOf(this.sscid));
        // All records of this shared center are deleted before the save, so the saved set replaces
        // the stored set entirely. Both run in one transaction: if the save fails, the delete is
        // rolled back with it.
        OperationResult opResult;
        try (TXHandle tx = TX.required(this.getClass().getName() + "donothing_save")) {
            try {
                DeleteServiceHelper.delete("task_creditappwaittime", new QFilter[] { sscFilter });
                opResult = OperationServiceHelper.executeOperate("save", "task_creditappwaittime", appwaitTimes.toArray(new DynamicObject[0]), null);
                if (!opResult.isSuccess()) {
                    tx.markRollback();
                }
            } catch (Throwable e) {
                // Rollback is marked before the error propagates, so the delete cannot be
                // committed without the save.
                tx.markRollback();
                throw e;
            }
        }
        // The saved records give their ids to the rows, so a later enable or disable stores its change.
        if (opResult.isSuccess()) {
            // appwaitTimes was filled in grid order, so list entry i belongs to row i.
            for (int i = 0; i < dynObjs.size(); i++) {
                dynObjs.get(i).set("id", appwaitTimes.get(i).getPkValue());
            }
        }
        // Logging, the success message and clearing the changed flag all happen only if the save
        // succeeded. A failed save shows the operation's message on the parent view.
        super.afterSaveOperation(opResult, "task_creditappwaittime_l", parentView);
    }

    private void updateStatus(String opVal) {
        // The shared log entry and success message follow only when at least one selected row
        // actually changed.
        boolean isSuccess = updateStatus(this.getView(), this.getModel(), "task_creditappwaittime", "entryentity", opVal);
        if (isSuccess) {
            super.afterUpdateStatus(opVal, "task_creditappwaittime_l", this.getView().getParentView());
        }
    }

    @Override
    public void beforeQuickAddNew(BeforeQuickAddNewEvent event) {
        BasedataEdit baseData = (BasedataEdit) event.getSource();
        String key = baseData.getKey();
        FormShowParameter showParameter = event.getShowParameter();
        if ("billtype".equals(key)) {
            // The quick-add form for bill types opens modally and receives the shared center as
            // useorg.
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("useorg", this.sscid);
        }
    }

    /**
     * Returns true only when some selected row changed. No selection, or a selection already in
     * the requested state, gives a tip and returns false.
     */
    private boolean updateStatus(IFormView view, IDataModel model, String entityName, String entryName, String opVal) {
        boolean isSuccess = false;
        DynamicObjectCollection entryEntity = model.getEntryEntity(entryName);
        List<DynamicObject> newDynObjs = new ArrayList<>(8);
        // 获取选择行
        final EntryGrid entry = view.getControl(entryName);
        final int[] selectRows = entry.getSelectRows();
        if (selectRows.length == 0) {
            view.showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "CreditfilesListPlugin_1", "ssc-task-formplugin", new Object[0]));
            return isSuccess;
        }
        boolean changed = false;
        for (int i = selectRows.length, j = 0; j < i; ++j) {
            final DynamicObject entity = entryEntity.get(selectRows[j]);
            // Rows already in the target state are skipped. When at least one other row changed,
            // these rows get no message.
            if (!opVal.equals(entity.getString("enable"))) {
                model.setValue("enable", opVal, selectRows[j]);
                changed = true;
                DynamicObject newDynObj = BusinessDataServiceHelper.newDynamicObject(entityName);
                Long id = entity.getLong("id");
                entity.getString("enable");
                // A row without a stored id has never been saved, so it changes only in the grid.
                // Its state is stored by the next save.
                if (id > 0) {
                    newDynObj.set("id", id);
                    newDynObj.set("enable", opVal);
                    newDynObjs.add(newDynObj);
                }
            }
        }
        if (changed) {
            view.updateView(entryName);
            isSuccess = true;
            if (newDynObjs.size() > 0) {
                // Stored records are updated only when at least one changed row has an id. The
                // grid refresh happens either way.
                SaveServiceHelper.update(newDynObjs.toArray(new DynamicObject[0]));
            }
        } else {
            // Reaching this branch means every selected row already had the requested state.
            String info = "0".equals(opVal) ? ResManager.loadKDString("数据已禁用。", "CreditCommonRuleFormPlugin_12", "ssc-task-formplugin", new Object[0])
                    : ResManager.loadKDString("数据已启用。", "CreditCommonRuleFormPlugin_13", "ssc-task-formplugin", new Object[0]);
            view.showTipNotification(info);
        }
        return isSuccess;
    }

}
