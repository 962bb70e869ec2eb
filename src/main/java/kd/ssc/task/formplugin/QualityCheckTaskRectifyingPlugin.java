/*
 * Drives the rectification view of a quality-check task, where the user answers failed check
 * points, saves or submits them, and can suspend or resume the task. The task id, person id and
 * sample library id come from the page cache, and the actions here read them from there. Row
 * clicks on the failed, passed and reform-passed grids, and tab switches on the tab container, all
 * route to initCheckRecordTab, which shows the check records of the selected point. Suspending
 * takes two steps: itemClick opens a dialog, and closedCallBack hands its result to
 * qualityPauseAction. Resuming calls the pending helper directly and passes its result to
 * qualityCancelPauseAction.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.ssc.enums.TaskPoolTypeEnum;
import kd.ssc.enums.TaskStateEnum;
import kd.ssc.task.formplugin.quality.QualityApprovalPendingHelper;

public class QualityCheckTaskRectifyingPlugin extends QualityCheckTaskParentPlugin implements ClickListener, ItemClickListener, TabSelectListener {

    private static final Log log = LogFactory.getLog(QualityCheckTaskRectifyingPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The same listener serves all three grids, and entryRowClick tells them apart by the
        // source control key. A new grid must be registered here and also mapped in
        // initCheckRecordTab.
        AbstractGrid entryentityfail = this.getControl("entryentityfail");
        AbstractGrid entryentitysuccess = this.getControl("entryentitysuccess");
        AbstractGrid entryentityreform = this.getControl("entryentityreform");
        entryentityfail.addRowClickListener(this);
        entryentitysuccess.addRowClickListener(this);
        entryentityreform.addRowClickListener(this);
        // Tab selection reuses initCheckRecordTab, which accepts tab keys as well as grid keys.
        Tab tabap = this.getControl("tabap");
        tabap.addTabSelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 设置打开后显示的分录标签
        initSelectTab();
        initPointName();
        initFirstQualityAdvice();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        IDataModel model = this.getModel();
        String taskId = this.getPageCache().get("taskid");
        // These values are parsed before the item key is checked. A missing or non-numeric cache
        // entry therefore throws for every toolbar item, not only for the items that use these
        // values.
        long taskIdInt = Long.parseLong(taskId);
        String personid = this.getPageCache().get("personid");
        String sampleLibId = this.getPageCache().get("sampraryLibId");
        long sampleLibIdInt = Long.parseLong(sampleLibId);
        DynamicObjectCollection checks = model.getEntryEntity("entryentityfail");
        // This early return applies to every key, including pending and cancel-pending, so no
        // toolbar action runs while the failed entry has no rows.
        if (checks == null || checks.size() == 0) {
            return;
        }
        if ("save".equals(key)) {
            // 只对未通过的分录数据进行保存，其他页签的数据不进行保存
            super.saveMessage(checks, false, taskIdInt, "1", TaskStateEnum.RECTIFYING.getValue());
            // Save writes the failed rows with the submit flag false and keeps the task state
            // RECTIFYING. It then stores the rectifyattachment attachments outside any
            // transaction.
            fireSaveAttachments("rectifyattachment", taskIdInt, 1L);
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "QualityCheckTaskRectifyingPlugin_0", "ssc-task-formplugin"));
        } else if ("checksubmit".equals(key)) {
            // 校验整改回复必填
            for (DynamicObject item : checks) {
                // Validation stops at the first failed point whose reply field checkinfo is blank
                // and names that point. Nothing is written unless every failed row has a reply.
                String name = item.getString("name");
                String rectifydeclare = item.getString("checkinfo");
                if (StringUtils.isBlank(rectifydeclare)) {
                    this.getView().showTipNotification(String.format(ResManager.loadKDString("请填写质检点“%s”的整改回复。", "QualityCheckTaskRectifyingPlugin_1", "ssc-task-formplugin"), name));
                    return;
                }
            }
            boolean isSubmitSuccess = false;
            // All writes below run in one required transaction, and any Throwable marks it for
            // rollback. Message, task and sample-library updates commit together or not at all,
            // and isSubmitSuccess records which happened.
            try (TXHandle h = TX.required(this.getClass().getName() + "checksubmit")) {
                try {
                    // 1-提交问题
                    boolean issuccess = super.saveMessage(checks, true, taskIdInt, "1", TaskStateEnum.RECTIFYING.getValue());
                    // 2. 修改消息状态
                    if (issuccess) {
                        // Messages are marked as no longer new only when submitting them reported
                        // success. A false result still lets the task move on below.
                        Map<String, Object> changeData = new HashMap<>();
                        changeData.put("isnewmessage", 0);
                        this.updateMessageState(checks, taskIdInt,
                                "0", TaskStateEnum.RECTIFYING.getValue(), changeData);
                    }
                    // 3. 保存任务状态为复检中
                    DynamicObject task = this.getTask(taskIdInt, sampleLibIdInt);
                    // The task is handed back to its original person with pool PROCESSING and
                    // state REVIEW, so rectification ends here and re-inspection starts.
                    long orignalpersonId = task.getLong("orignalperson.id");
                    super.saveTask(taskIdInt, orignalpersonId, TaskPoolTypeEnum.PROCESSING.getValue(), TaskStateEnum.REVIEW.getValue(), null, null);
                    // 6.1 修改质检问题单状态, 都复检通过或者关闭则置质检问题为完成状态
                    if (!isExistToDoQualityCheckTask(sampleLibIdInt)) {
                        // When the sample library has no quality-check task left to do, its state
                        // is set to "1". Otherwise the library is left unchanged.
                        Map<String, Object> changeData = new HashMap<>();
                        changeData.put("state", "1");
                        this.changeQualitySampleLib(sampleLibIdInt, changeData);
                    }
                    this.getView().returnDataToParent("hasreturnorignalperson");
                    isSubmitSuccess = true;
                } catch (Throwable e) {
                    //事务手动回滚
                    h.markRollback();
                    log.error("质检任务提交出错", e);
                    isSubmitSuccess = false;
                }
            }
            // Attachments are saved and the view is closed only if no exception was caught in the
            // transaction block. On failure the view stays open and shows an error notice.
            if (isSubmitSuccess) {
                fireSaveAttachments("rectifyattachment", taskIdInt, 1L);
                this.getView().close();
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("提交失败，请稍后再试。", "QualityCheckTaskRectifyingPlugin_2", "ssc-task-formplugin"));
            }
        } else if ("bar_pending".equalsIgnoreCase(key)) {
            // A task that is already suspended is rejected here. Otherwise the pause dialog opens,
            // and its outcome arrives later in closedCallBack under the action id
            // action_quality_pause.
            if (isPendingState(taskIdInt)) {
                this.getView().showTipNotification(ResManager.loadKDString("质检任务已暂挂，请勿重复操作。", "QualityCheckTaskRectifyingPlugin_3", "ssc-task-formplugin"), 1000);
                return;
            }
            super.openQualityPendingDialog(taskIdInt);
        } else if ("bar_cancelpause".equalsIgnoreCase(key)) {
            // 取消暂挂
            if (!isPendingState(taskIdInt)) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择已暂挂的质检任务操作取消暂挂。", "QualityCheckTaskRectifyingPlugin_6", "ssc-task-formplugin"), 1000);
                return;
            }
            // The helper takes a list of ids, and only this task is in it. That is why
            // qualityCancelPauseAction treats a totalSuccessCount of 1 as success.
            List<Long> taskIds = new ArrayList<>(8);
            taskIds.add(taskIdInt);
            Map<String, Object> returnData = QualityApprovalPendingHelper.qualityCancelPending(taskIds);
            this.qualityCancelPauseAction(taskIdInt, personid, returnData);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        super.entryRowClick(evt);
        // The key of the clicked grid decides which entry and which field set initCheckRecordTab
        // reads.
        String key = ((Control) evt.getSource()).getKey();
        this.initCheckRecordTab(key);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // checkappeal 与 checkdone 互斥：勾选其一则取消另一个
        if ("checkappeal".equalsIgnoreCase(propName) || "checkdone".equalsIgnoreCase(propName)) {
            IDataModel model = this.getModel();
            // Only the first change in the set is used, so a batch change across several rows
            // updates the partner field of the first row only.
            ChangeData changeData = e.getChangeSet()[0];
            int index = changeData.getRowIndex();
            // A null new value counts as false, so clearing one box ticks the other. For example,
            // unticking checkappeal on row 2 sets checkdone to true on row 2, and ticking it sets
            // checkdone to false.
            boolean newValue = changeData.getNewValue() != null && (Boolean) changeData.getNewValue();
            if ("checkappeal".equalsIgnoreCase(propName)) {
                model.setValue("checkdone", !newValue, index);
            } else if ("checkdone".equalsIgnoreCase(propName)) {
                model.setValue("checkappeal", !newValue, index);
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent evt) {
        // Tab keys such as qcfailtab map to the same entries as the grid keys in
        // initCheckRecordTab.
        String key = evt.getTabKey();
        this.initCheckRecordTab(key);
    }

    private void initCheckRecordTab(String key) {
        IDataModel model = this.getModel();
        // 加载当前行质检点的质检记录
        long taskid = Long.parseLong(this.getPageCache().get("taskid"));
        String pointStr = null;
        Object cpName = null;
        // Each branch reads the current row of its entry through that entry's own field names:
        // pointid/name, pointid1/name1 or pointid2/name2. An unknown key, or a row without a point
        // id, leaves pointStr null, and the method returns without touching the record view.
        if ("entryentityfail".equals(key) || "qcfailtab".equalsIgnoreCase(key)) {
            int index = model.getEntryCurrentRowIndex("entryentityfail");
            pointStr = model.getValue("pointid", index) == null ? null : model.getValue("pointid", index).toString();
            cpName = model.getValue("name", index);
        } else if ("entryentitysuccess".equalsIgnoreCase(key) || "qcsuccesstab".equalsIgnoreCase(key)) {
            int index = model.getEntryCurrentRowIndex("entryentitysuccess");
            pointStr = model.getValue("pointid1", index) == null ? null : model.getValue("pointid1", index).toString();
            cpName = model.getValue("name1", index);
        } else if ("entryentityreform".equalsIgnoreCase(key) || "qcreformpasstab".equalsIgnoreCase(key)) {
            int index = model.getEntryCurrentRowIndex("entryentityreform");
            pointStr = model.getValue("pointid2", index) == null ? null : model.getValue("pointid2", index).toString();
            cpName = model.getValue("name2", index);
        }
        if (StringUtils.isEmpty(pointStr)) {
            return;
        }
        // The title is set only when the row has a name; otherwise the previous title stays while
        // records for the new point load.
        if (null != cpName) {
            model.setValue("cpname", String.format(ResManager.loadKDString("%s质检记录详情：", "QualityCheckTaskRectifyingPlugin_8", "ssc-task-formplugin"), cpName));
        }
        long point = Long.parseLong(pointStr);
        // Records are loaded for this task and point, filtered by the three status codes "0", "1"
        // and "2".
        this.initCheckRecord(point, taskid, Arrays.asList(new String[]{"0", "1", "2"}));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if ("action_quality_pause".equalsIgnoreCase(actionId)) {
            Object returnData = e.getReturnData();
            if (returnData == null) {
                return;
            }
            // The dialog's return data is cast without a check to a string-keyed map, and
            // qualityPauseAction reads totalSuccessCount and errorMsg from it.
            Map<String, Object> dataMap = (Map<String, Object>) returnData;
            this.qualityPauseAction(dataMap);
        }
    }

    /**
     * 质检任务暂挂
     */
    private void qualityPauseAction(Map<String, Object> returnData) {
        IDataModel model = this.getModel();
        Integer totalSuccessCount = (Integer) returnData.get("totalSuccessCount");
        String errorMsg = (String) returnData.get("errorMsg");
        // Success means exactly one task was suspended. Any other count shows errorMsg and resets
        // qcpend to 0.
        if (totalSuccessCount == 1) {
            String personid = this.getPageCache().get("personid");
            String taskId = this.getPageCache().get("taskid");
            long taskIdInt = Long.parseLong(taskId);
            DynamicObjectCollection checks = model.getEntryEntity("entryentityfail");
            boolean isSaveSuccess = false;
            // In one transaction that rolls back on any Throwable, failed rows are saved without
            // submitting and the task moves to PAUSE_RECTIFYING for the cached person.
            try (TXHandle h = TX.required(this.getClass().getName() + "bar_pending")) {
                try {
                    super.saveMessage(checks, false, taskIdInt, "1", TaskStateEnum.RECTIFYING.getValue());
                    // 5. 修改任务状态为暂挂整改
                    super.saveTask(taskIdInt, Long.parseLong(personid), TaskPoolTypeEnum.PROCESSING.getValue(), TaskStateEnum.PAUSE_RECTIFYING.getValue(), null, null);
                    isSaveSuccess = true;
                } catch (Throwable ex) {
                    //事务手动回滚
                    h.markRollback();
                    log.error("质检任务暂挂后进行保存错误", ex);
                    isSaveSuccess = false;
                }
            }
            // Only the attachments depend on the save result. The success notice, the disabled
            // controls and qcpend 1 follow whenever the dialog reported success.
            if (isSaveSuccess) {
                fireSaveAttachments("rectifyattachment", taskIdInt, 1L);
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("暂挂成功。", "QualityCheckTaskRectifyingPlugin_4", "ssc-task-formplugin"));
            // 设置界面控件可用状态
            setPageControlState(false, TaskStateEnum.RECTIFYING.getValue());
            model.setValue("qcpend", 1);
        } else {
            this.getView().showErrorNotification(errorMsg);
            model.setValue("qcpend", 0);
        }
    }

    /**
     * 质检任务取消暂挂
     */
    private void qualityCancelPauseAction(long taskIdInt, String personid, Map<String, Object> returnData) {
        IDataModel model = this.getModel();
        Integer totalSuccessCount = (Integer) returnData.get("totalSuccessCount");
        String errorMsg = (String) returnData.get("errorMsg");
        if (totalSuccessCount == 1) {
            // The task returns to RECTIFYING for the cached person. There is no success flag, so
            // the notice, the re-enabled controls and qcpend 0 below follow even if this write was
            // rolled back.
            try (TXHandle h = TX.required(this.getClass().getName() + "bar_cancelpause")) {
                try {
                    // 任务状态改为待整改
                    super.saveTask(taskIdInt, Long.parseLong(personid), TaskPoolTypeEnum.PROCESSING.getValue(), TaskStateEnum.RECTIFYING.getValue(), null, null);
                } catch (Throwable e) {
                    //事务手动回滚
                    h.markRollback();
                    log.error("质检任务取消暂挂后进行保存错误", e);
                }
            }
            this.getView().showSuccessNotification(ResManager.loadKDString("取消暂挂成功。", "QualityCheckTaskRectifyingPlugin_7", "ssc-task-formplugin"));
            // 设置界面控件可用状态
            setPageControlState(true, TaskStateEnum.RECTIFYING.getValue());
            model.setValue("qcpend", 0);
        } else {
            // On failure qcpend goes back to 1, because the task is still suspended.
            this.getView().showErrorNotification(errorMsg);
            model.setValue("qcpend", 1);
        }
    }
}
