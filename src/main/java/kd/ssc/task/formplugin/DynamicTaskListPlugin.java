package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.business.helper.DutyManageDataHelper;
import kd.ssc.task.formplugin.taskpool.AllTask;
import kd.ssc.task.formplugin.taskpool.Factory;
import kd.ssc.task.image.SscImageServiceUtil;

/**
 * The task list that the task pool shows for a tree node and tab. Its form carries this plugin, which
 * builds the pool's list plugin from the parameters the list was opened with and puts it in the list's
 * plugin proxy.
 */
public class DynamicTaskListPlugin extends AbstractListPlugin {
    /** The list form of the task pool. */
    private static final String FORM_ID = "task_dypool";

    /**
     * Opens the task list of a node of the pool and returns its page id. The list, shown in the page of the
     * tab, lists the entity of the pool type's action, with the centre's type and whether its
     * task rules (the bill type's, when one is given) use images; a bill class is handed on with its sub-classes, as the list filters by class.
     */
    public static String openBillList(AbstractFormPlugin plugin, String showFormId, String showTab, long sscId, String nodeId,
                                      String showPoolType, String showType, Long billClassId, Long billType, Long taskType, String qFilter) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(FORM_ID);
        // The listed entity follows the pool type, through the action that Factory gives for
        // showPoolType.
        parameter.setBillFormId(Factory.getAction(showPoolType).getEntityName());
        // The list opens inside the container whose key is showTab, not as a new page.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(showTab);
        parameter.setCustomParam("showformid", showFormId);
        parameter.setCustomParam("showtab", showTab);
        // sscId is stored boxed as a Long, which the cast in initialize relies on.
        parameter.setCustomParam("showsscid", sscId);
        parameter.setCustomParam("shownodeid", nodeId);
        parameter.setCustomParam("showpooltype", showPoolType);
        parameter.setCustomParam("showtype", showType);
        // Without a class, no ids are worked out and the parameter is null.
        parameter.setCustomParam("showbillclassid", billClassId == null ? null : getClassIds(sscId, billClassId));
        parameter.setCustomParam("showbilltype", billType);
        parameter.setCustomParam("showtasktypeid", taskType);
        parameter.setCustomParam("qfilter", qFilter);
        // The centre's type and the image flag are worked out once, when the list opens.
        parameter.setCustomParam("sscType", DutyManageDataHelper.getSSCType(sscId));
        parameter.setCustomParam("PAMAM_ISUSEIMAGE",
                SscImageServiceUtil.imageDisplayCtrl(sscId, billType == null ? null : Collections.singletonList(billType)));
        plugin.getView().showForm(parameter);
        // This is the page id set on the parameter, which the caller can use to reach the opened
        // list.
        return parameter.getPageId();
    }

    /**
     * The class and all classes below it in the centre.
     */
    private static List<Long> getClassIds(long sscId, Long billClassId) {
        // All of the centre's classes are read once, and the tree is walked in memory.
        DynamicObjectCollection classes = QueryServiceHelper.query("task_billclassify", "id,parent",
                new QFilter[]{new QFilter("ssccenter", "=", sscId)});
        List<Long> ids = new ArrayList<>();
        ids.add(billClassId);
        // ids grows while it is walked, so each added class is searched for children in turn. For
        // 1 → 2, 3 and 2 → 4 the result is [1, 2, 3, 4].
        for (int i = 0; i < ids.size(); i++) {
            for (DynamicObject classDy : classes) {
                // equals compares the boxed ids by value. == would compare references.
                if (ids.get(i).equals(classDy.getLong("parent"))) {
                    ids.add(classDy.getLong("id"));
                }
            }
        }
        return ids;
    }

    /**
     * Builds the list plugin of the show type on the pool type's action and registers it; the proxy is
     * already past initialize, so the plugin is initialised here.
     */
    @Override
    public void initialize() {
        super.initialize();
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // The casts rely on the types openBillList stored: showtype and showpooltype as String,
        // showsscid as Long.
        AllTask task = Factory.getTask(Factory.TaskShowType.getTaskShowType((String) params.get("showtype")), getView(),
                (Long) params.get("showsscid"), Factory.getAction((String) params.get("showpooltype")));
        ((ListViewPluginProxy) getView().getService(FormViewPluginProxy.class)).registerPlugin(task);
        task.initialize();
    }
}
