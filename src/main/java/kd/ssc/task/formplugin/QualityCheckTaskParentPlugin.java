package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.RowClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.enums.TaskStateEnum;

/**
 * The base of the quality-check task forms. It opens the task named by the form's "taskid" parameter and
 * puts its id, its person and its quality sample library into the page cache ("taskid", "personid",
 * "sampraryLibId"). The check points of the task (task_qualitycheckresult: result "0" failed, "1" passed,
 * "2" passed after rectifying) fill the entries entryentityfail, entryentitysuccess and entryentityreform.
 * What checker and rectifier write about a point are messages (task_qualitymessage), by type "0" checker,
 * "1" rectifier; a message stays a draft until it is submitted.
 */
public class QualityCheckTaskParentPlugin extends AbstractFormPlugin implements RowClickListener {

    private static final String MESSAGE = "task_qualitymessage";
    private static final String RESULT = "task_qualitycheckresult";
    /**
     * One paused state per stage: checking, rectifying and review.
     */
    private static final List<String> PAUSE_STATES = Arrays.asList(TaskStateEnum.PAUSE_CHECKING.getValue(),
            TaskStateEnum.PAUSE_RECTIFYING.getValue(), TaskStateEnum.PAUSE_REVIEW.getValue());
    /** Per check result: the entry of its points, the point id field and the point name field. */
    private static final Map<String, String[]> RESULT_ENTRIES = Map.of(
            "0", new String[]{"entryentityfail", "pointid", "name"},
            "1", new String[]{"entryentitysuccess", "pointid1", "name1"},
            "2", new String[]{"entryentityreform", "pointid2", "name2"});

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Toolbar item clicks reach this plugin's item click handling.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object taskId = this.getView().getFormShowParameter().getCustomParam("taskid");
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "id,state,personid,qualitysamplelibrary",
                new QFilter[]{new QFilter("id", "=", taskId)});
        // The ids are cached as strings. taskFilter parses "taskid" back into a long.
        this.getPageCache().put("taskid", task.getString("id"));
        this.getPageCache().put("personid", task.getString("personid"));
        // Subclasses read the library id under this key, spelled as it is.
        this.getPageCache().put("sampraryLibId", task.getString("qualitysamplelibrary"));
        // A paused task opens as the pause leaves it.
        boolean paused = PAUSE_STATES.contains(task.getString("state"));
        // qcpend is 1 for a paused task and 0 otherwise.
        this.getModel().setValue("qcpend", paused ? 1 : 0);
        if (paused) {
            // Only a paused task changes the controls. Other tasks keep the form's defaults.
            setPageControlState(false, task.getString("state"));
        }
    }

    /** Shows the first tab that has points, in the order failed, passed, passed after rectifying. */
    protected void initSelectTab() {
        List<String> results = new ArrayList<>();
        for (DynamicObject result : QueryServiceHelper.query(RESULT, "result", new QFilter[]{taskFilter()})) {
            results.add(result.getString("result"));
        }
        // Results {1, 2} give qcsuccesstab. A task with no points at all gives qcreformpasstab.
        String tab = results.contains("0") ? "qcfailtab" : results.contains("1") ? "qcsuccesstab" : "qcreformpasstab";
        Tab tabap = this.getControl("tabap");
        tabap.activeTab(tab);
    }

    /** Fills the three entries with the task's check points; a failed point gets the rectifier's draft reply. */
    protected void initPointName() {
        IDataModel model = this.getModel();
        for (DynamicObject result : QueryServiceHelper.query(RESULT, "checkpoint,checkpoint.name name,result",
                new QFilter[]{taskFilter()})) {
            String[] entry = RESULT_ENTRIES.get(result.getString("result"));
            // createNewEntryRow returns the index of the new row, which is then read back.
            DynamicObject row = model.getEntryEntity(entry[0]).get(model.createNewEntryRow(entry[0]));
            row.set(entry[1], result.getString("checkpoint"));
            row.set(entry[2], result.getString("name"));
            if ("entryentityfail".equals(entry[0])) {
                // The rectifier's ("1") unsubmitted message on the point is its draft reply.
                DynamicObject draft = QueryServiceHelper.queryOne(MESSAGE, "content,checkappeal,checkdone",
                        messageFilter(result.getLong("checkpoint"), "1", false));
                row.set("checkinfo", draft == null ? null : draft.getString("content"));
                // With no draft, the text is null and both flags are false.
                row.set("checkappeal", draft != null && draft.getBoolean("checkappeal"));
                row.set("checkdone", draft != null && draft.getBoolean("checkdone"));
            }
        }
    }

    /** Each failed point shows the checker's first advice on it. */
    protected void initFirstQualityAdvice() {
        for (DynamicObject row : this.getModel().getEntryEntity("entryentityfail")) {
            // Only submitted checker ("0") messages count. Without one, the advice is null.
            DynamicObject advice = QueryServiceHelper.queryOne(MESSAGE, "content",
                    messageFilter(row.getLong("pointid"), "0", true));
            row.set("advice", advice == null ? null : advice.getString("content"));
        }
    }

    /** Lists the submitted messages of the given types on the point in the entry entryentityrecord. */
    protected void initCheckRecord(long pointId, long taskId, List<String> messageTypes) {
        IDataModel model = this.getModel();
        DynamicObjectCollection records = model.getEntryEntity("entryentityrecord");
        // Cleared first, so one point's records replace the previous point's.
        records.clear();
        QFilter filter = new QFilter("taskid", "=", taskId).and(new QFilter("checkpoint", "=", pointId))
                .and(new QFilter("messagetype", "in", messageTypes)).and(new QFilter("issubmit", "=", true));
        for (DynamicObject message : QueryServiceHelper.query(MESSAGE, "messagetype,person,content", new QFilter[]{filter})) {
            DynamicObject record = records.get(model.createNewEntryRow("entryentityrecord"));
            record.set("messagetype", message.getString("messagetype"));
            record.set("person", message.get("person"));
            record.set("content", message.getString("content"));
        }
        // The view is refreshed so the rebuilt entry is shown.
        this.getView().updateView();
    }

    /**
     * Writes the replies of the rows (checkinfo, checkappeal, checkdone) as messages of the type on their
     * points, in the stage taskState: the draft of each point is overwritten; submit ends the drafts and
     * marks them new for the other side. Returns whether any was written.
     */
    protected boolean saveMessage(DynamicObjectCollection checks, boolean submit, long taskId, String messageType, String taskState) {
        List<DynamicObject> messages = new ArrayList<>();
        for (DynamicObject check : checks) {
            long pointId = check.getLong("pointid");
            // One draft per task, point, type and stage is reused, so saving twice does not add a
            // second message.
            DynamicObject[] drafts = BusinessDataServiceHelper.load(MESSAGE, "id", new QFilter[]{new QFilter("taskid", "=", taskId),
                    new QFilter("checkpoint", "=", pointId), new QFilter("messagetype", "=", messageType),
                    new QFilter("taskstate", "=", taskState), new QFilter("issubmit", "=", false)});
            DynamicObject message = drafts.length > 0 ? drafts[0] : BusinessDataServiceHelper.newDynamicObject(MESSAGE);
            message.set("taskid", taskId);
            message.set("checkpoint", pointId);
            message.set("messagetype", messageType);
            message.set("taskstate", taskState);
            // The writer is the current user, overwritten on every save.
            message.set("person", RequestContext.get().getCurrUserId());
            message.set("content", check.getString("checkinfo"));
            message.set("checkappeal", check.getBoolean("checkappeal"));
            message.set("checkdone", check.getBoolean("checkdone"));
            message.set("issubmit", submit);
            // Only a submit marks the message new (1). A draft stays 0.
            message.set("isnewmessage", submit ? 1 : 0);
            messages.add(message);
        }
        // With no rows, nothing is saved and false is returned.
        return SaveServiceHelper.save(messages.toArray(new DynamicObject[0])).length > 0;
    }

    /** Writes the changes into the submitted messages of the type on the rows' points in the stage taskState. */
    protected void updateMessageState(DynamicObjectCollection checks, long taskId, String messageType, String taskState,
                                      Map<String, Object> changeData) {
        List<Long> pointIds = new ArrayList<>();
        checks.forEach(check -> pointIds.add(check.getLong("pointid")));
        // Only the fields named by changeData's keys are loaded and set, so each key must be a
        // field of task_qualitymessage.
        DynamicObject[] messages = BusinessDataServiceHelper.load(MESSAGE, String.join(",", changeData.keySet()),
                new QFilter[]{new QFilter("taskid", "=", taskId), new QFilter("checkpoint", "in", pointIds),
                        new QFilter("messagetype", "=", messageType), new QFilter("taskstate", "=", taskState),
                        new QFilter("issubmit", "=", true)});
        for (DynamicObject message : messages) {
            changeData.forEach(message::set);
        }
        // Unsubmitted drafts are left unchanged.
        SaveServiceHelper.save(messages);
    }

    /** The task if it belongs to the sample library, else null. */
    protected DynamicObject getTask(long taskId, long sampleLibId) {
        // The library is part of the filter, so a task id from another library gives null.
        return QueryServiceHelper.queryOne("task_task", "id,state,personid.id,orignalperson.id",
                new QFilter[]{new QFilter("id", "=", taskId), new QFilter("qualitysamplelibrary", "=", sampleLibId)});
    }

    /** Gives the task to the person in that pool and state. */
    protected void saveTask(long taskId, long personId, String poolType, String taskState, String qualityResult, Long reformPerson) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(taskId, "task_task");
        task.set("personid", personId);
        task.set("pooltype", poolType);
        // Person, pool and state are overwritten on the fully loaded task, and the other fields
        // are kept.
        task.set("state", taskState);
        SaveServiceHelper.save(new DynamicObject[]{task});
    }

    /** Whether a task of the sample library is still before its review (to distribute, checking or rectifying). */
    protected boolean isExistToDoQualityCheckTask(long sampleLibId) {
        // Any state but review, paused review and completed counts as to-do, the paused checking
        // and rectifying states included.
        return QueryServiceHelper.exists("task_task", new QFilter[]{new QFilter("qualitysamplelibrary", "=", sampleLibId),
                new QFilter("state", "not in", Arrays.asList(TaskStateEnum.REVIEW.getValue(),
                        TaskStateEnum.PAUSE_REVIEW.getValue(), TaskStateEnum.QUA_CHECK_COMPLETED.getValue()))});
    }

    protected void changeQualitySampleLib(long sampleLibId, Map<String, Object> changeData) {
        DynamicObject library = BusinessDataServiceHelper.loadSingle(sampleLibId, "task_qualitysamplelibrary");
        // Each key of changeData is set as a field of the library, with its value as given.
        changeData.forEach(library::set);
        SaveServiceHelper.save(new DynamicObject[]{library});
    }

    protected boolean isPendingState(long taskId) {
        DynamicObject task = QueryServiceHelper.queryOne("task_task", "state", new QFilter[]{new QFilter("id", "=", taskId)});
        // An unknown task counts as not paused.
        return task != null && PAUSE_STATES.contains(task.getString("state"));
    }

    /**
     * Opens the pause dialog for the task; it pauses the tasks given as "taskIds" and returns
     * "totalSuccessCount" and "errorMsg" to the close callback "action_quality_pause".
     */
    protected void openQualityPendingDialog(long taskId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("task_qualitypending");
        // The dialog takes a list of ids, so the single task is wrapped in one.
        parameter.setCustomParam("taskIds", Collections.singletonList(taskId));
        parameter.setCloseCallBack(new CloseCallBack(this, "action_quality_pause"));
        this.getView().showForm(parameter);
    }

    /** Stores the files of the attachment panel not yet stored for the data object pk, as attachments of the type. */
    protected void fireSaveAttachments(String panelKey, long pk, long type) {
        AttachmentPanel panel = this.getControl(panelKey);
        for (Map<String, Object> file : panel.getAttachmentData()) {
            // A file counts as stored when an attachment with the same pk, panel, type and name
            // exists. Of two files with one name, only the first is stored.
            QFilter[] stored = {new QFilter("interid", "=", pk), new QFilter("attachmentpanel", "=", panelKey),
                    new QFilter("type", "=", type), new QFilter("name", "=", file.get("name"))};
            if (!QueryServiceHelper.exists("bos_attachment", stored)) {
                DynamicObject attachment = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                // The attachment is tied to this form's id.
                attachment.set("formid", this.getView().getFormShowParameter().getFormId());
                attachment.set("interid", pk);
                attachment.set("attachmentpanel", panelKey);
                attachment.set("type", type);
                attachment.set("name", file.get("name"));
                SaveServiceHelper.save(new DynamicObject[]{attachment});
            }
        }
    }

    /**
     * Lets the user edit the task (enable) or only resume it (a paused task): the replies, the attachments
     * and the toolbar items. Every stage's form has these controls, so taskState does not change them.
     */
    protected void setPageControlState(boolean enable, String taskState) {
        this.getView().setEnable(enable, "save", "checksubmit", "bar_pending", "entryentityfail", "rectifyattachment");
        // Cancel-pause is enabled exactly when the other controls are disabled.
        this.getView().setEnable(!enable, "bar_cancelpause");
    }

    private QFilter taskFilter() {
        // This relies on afterCreateNewData having cached "taskid". Without it, parseLong throws.
        return new QFilter("taskid", "=", Long.parseLong(this.getPageCache().get("taskid")));
    }

    private QFilter[] messageFilter(long pointId, String messageType, boolean submitted) {
        return new QFilter[]{taskFilter(), new QFilter("checkpoint", "=", pointId),
                new QFilter("messagetype", "=", messageType), new QFilter("issubmit", "=", submitted)};
    }
}
