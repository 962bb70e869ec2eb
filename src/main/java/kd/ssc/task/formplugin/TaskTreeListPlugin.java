/*
 * Shows a list form with a tree of task categories and two tabs for in-progress and completed
 * tasks, where the chosen tree node narrows the list opened in the current tab. On data binding it
 * sets the center, builds the tree, caches the tree in serialized form and opens the in-progress
 * list. A tree click clears each tab's loaded flag, refreshes the tab titles and reloads the
 * current tab. A tab switch loads that tab's list only when the page cache has no flag for it.
 * getTask picks a Task variant from the focused node, and its setFilter hook narrows the pool-type
 * filter that process or done puts on the ListShowParameter passed to loadListData.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.entity.tree.TreeNodeLabel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.fi.util.SerializeUtil;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.enums.TaskPoolTypeEnum;

/**
 * 审核岗列表表单插件，显示待处理的任务列表和已完成的单据列表
 *
 */
public class TaskTreeListPlugin extends AbstractTreeListPlugin implements TabSelectListener,TreeNodeClickListener {

    private static final Log LOG = LogFactory.getLog(TaskTreeListPlugin.class);


    /**
     * Registers this plugin for tab selection and tree node clicks; the keys "tabap" and
     * "treeviewap" must match the form's control keys.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        TreeView treeView = this.getView().getControl("treeviewap");
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        loadTabList(tabKey);
    }

    /**
     * Removing every tab key from the page cache clears the flags loadListData set, so the current
     * tab reloads under the new node's filter and the other tab reloads the next time it is
     * selected.
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        Tab tabap = this.getControl("tabap");
        tabap.getItems().forEach(p->{
            this.getPageCache().remove(p.getKey());
        });
        String currentTab = tabap.getCurrentTab();

        showTabNameWithTaskCount();

        loadTabList(currentTab);

    }

    /**
     * Only "wait" and "done" are accepted and any other key throws KDBizException; nothing loads
     * while the current tab's cache flag is set.
     */
    private void loadTabList(String tabKey) {
        Task action = getTask();
        if (checkWhetherLoadData()) {
            switch (tabKey){
                case "wait":
                    loadListData(tabKey,action::process);
                    break;
                case "done":
                    loadListData(tabKey,action::done);
                    break;
                default:
                    throw  new KDBizException("choose a error tab ");
            }
        }
    }

    /**
     * Node ids map to filters as follows: no focus or "0" gives the base Task, "zjrw" gives
     * ZJTask, "gxrw" gives SDTask with neither id, a parent node's id becomes the group, and any
     * other node's id becomes the bill type. For example, a leaf with id "123" gives SDTask(123,
     * null); a non-numeric id makes parseLong throw NumberFormatException.
     */
    private Task getTask() {
        TreeView treeView = this.getView().getControl("treeviewap");
        Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
        Task action;
        if (focusNode == null || "0".equals(focusNode.get("id"))){
            action = new Task();
        } else {
            if ("zjrw".equals(focusNode.get("id"))){
               action = new ZJTask();
            } else if ("gxrw".equals(focusNode.get("id"))){
               action = new SDTask(null,null);
            } else if ((Boolean)focusNode.get("isParent")){
                String id = (String)focusNode.get("id");
                action = new SDTask(null,Long.parseLong(id));
            } else {
                String id = (String)focusNode.get("id");
                action = new SDTask(Long.parseLong(id),null);
            }
        }
        return action;
    }


    /**
     * Order matters: the center is set first because the tree queries read sscid_id, and the tree
     * is cached before showDefaultTableList reads it back in showTabNameWithTaskCount.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        setSSCid();
        addTreeList();
        showDefaultTableList();
    }


    private void setSSCid() {
        this.getModel().setValue("sscid", 100000L);
    }

    /**
     * Always opens the "wait" list with the base Task, without checking the cache flag, and
     * loadListData then marks "wait" as loaded.
     */
    private void showDefaultTableList() {
        Action  action = new Task();
        showTabNameWithTaskCount();
        loadListData("wait",action::process);
    }

    /**
     * Retitles the done tab only when its count is above zero. The wait tab takes the first label
     * of the focused node in the cached tree. addTreeList only gives the root a label, holding the
     * number of shared bill types, so three bill types title it with "3"; focusing a node without
     * a label leaves the wait title unchanged.
     */
    private void showTabNameWithTaskCount() {
        Tab tabap = this.getControl("tabap");
        Task task = getTask();
        Long sscid = (Long)getModel().getValue("sscid_id");
        // Counts completed history rows for the current center, with the focused node's setFilter
        // applied to the done-state filter.
        int doneTaskCount = task.getDoneTaskCount(new QFilter("sscid", "=", sscid));
        if (doneTaskCount > 0) {
            tabap.updateTabName("done", String.format(ResManager.loadKDString("已完成（%s）", "TaskTreeListPlugin_3", "ssc-task-formplugin",new Object[0]), doneTaskCount));
        }
        String treeNodeSerializeCache = this.getPageCache().get("treeNodeSerializeCache");
        TreeNode treeNode = SerializeUtil.deserialize(treeNodeSerializeCache, TreeNode.class);
        TreeView treeView = this.getView().getControl("treeviewap");
        Map<String, Object> focusNode = treeView.getTreeState().getFocusNode();
        TreeNode focusTreeNode;
        String label = null;
        // With no focused node the whole deserialized tree, which is the root, supplies the label.
        if (focusNode == null){
            focusTreeNode = treeNode;
        }else {
            focusTreeNode = treeNode.getTreeNode((String) focusNode.get("id"));
        }
        List<Map<String, String>> labelPara = focusTreeNode.getLabelPara();
        if (labelPara != null && !labelPara.isEmpty()) {
            label = labelPara.get(0).get("label");
        }
        if (label != null) {
            tabap.updateTabName("wait", String.format(ResManager.loadKDString("进行中（%s）", "TaskTreeListPlugin_2", "ssc-task-formplugin", new Object[0]), label));
        }
    }

    /**
     * Opens the list inside the container named after the tab, so "wait" targets "waitlist". The
     * base filter restricts rows to the current center; the consumer then sets the form id and
     * ANDs it with the pool-type filter. If the opened view exists, sendFormAction pushes it to
     * the client. Finally the tab is marked loaded in the page cache with "1".
     */
    private void loadListData(String tabkey, Consumer<ListShowParameter> consumer) {
        String tabkeyList = tabkey+"list";
        Long sscid = (Long)getModel().getValue("sscid_id");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setTargetKey(tabkeyList);
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getListFilterParameter().setFilter(new QFilter("sscid", "=", sscid));
        StyleCss styleCss = new StyleCss();
        styleCss.setHeight("100%");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        listShowParameter.setShowTitle(false);
        consumer.accept(listShowParameter);

        this.getView().showForm(listShowParameter);
        IFormView listView = this.getView().getView(listShowParameter.getPageId());
        if (null != listView) {
            this.getView().sendFormAction(listView);
        }
        this.getPageCache().put(tabkey,"1");
    }

    /**
     * Returns true only when the page cache holds no entry for the current tab's key.
     */
    private boolean checkWhetherLoadData() {
        Tab tabap = this.getControl("tabap");
        String currentTab = tabap.getCurrentTab();
        String tabapCache = this.getPageCache().get(currentTab);
        if (tabapCache !=null){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a single-select tree with root "0" and two children, "zjrw" and "gxrw"; only the
     * shared branch gets children, one per bill type. The root is serialized into the page cache
     * before being added, so later tab titles can read its label without a tree query.
     */
    private void addTreeList() {
        TreeView treeView = this.getView().getControl("treeviewap");
        treeView.setMulti(false);
        TreeNode root = new TreeNode("", "0", ResManager.loadKDString("全部", "TaskTreeListPlugin_4", "ssc-task-formplugin", new Object[0]), "allData");
        TreeNode zjnode = new TreeNode("0", "zjrw", ResManager.loadKDString("质检任务", "TaskTreeListPlugin_0", "ssc-task-formplugin", new Object[0]), "allData");
        TreeNode gxnode = new TreeNode("0", "gxrw", ResManager.loadKDString("共享任务", "TaskTreeListPlugin_1", "ssc-task-formplugin", new Object[0]), "allData");
        Long sscid = (Long)getModel().getValue("sscid_id");
        List<TreeNode> zjtreeNodes = getZjTreeNode(sscid);
        List<TreeNode> gxtreeNodes = getGxTreeNode(sscid);
        gxnode.addChildren(gxtreeNodes);

        root.addChild(zjnode);
        root.addChild(gxnode);
        TreeNodeLabel label = new TreeNodeLabel();
        // The root label is the number of shared bill-type nodes, which is displayed on the root
        // and later reused in the wait tab title.
        label.setLabel(String.valueOf(gxtreeNodes.size()));
        List<TreeNodeLabel> labels = new ArrayList<TreeNodeLabel>();
        labels.add(label);
        root.setLabelPara(labels);
        root.setLabelShowType(1);
        String treeNodeSerialize = SerializeUtil.serialize(root);
        getPageCache().put("treeNodeSerializeCache", treeNodeSerialize);
        treeView.addNode(root);
        treeView.setRootVisible(true);
    }

    private List<TreeNode> getZjTreeNode(Long sscid) {
        return null;
    }

    /**
     * Finds user groups created under the center that list the current user, and joins the
     * center's distribution rules to them on usergroup = id. distinct keeps a bill type once even
     * when several groups match it, and each row becomes a child of "gxrw" whose node id is the
     * bill type id.
     */
    private List<TreeNode> getGxTreeNode(long sscid) {
        List<TreeNode> list = new ArrayList<>(16);

        long currUserId = RequestContext.get().getCurrUserId();
        //org
        QFilter sscidQfilter = new QFilter("createorg", "=", sscid);
        //user
        QFilter userQfilter = new QFilter("entryentity.userfield", "=", currUserId);
        //org
        QFilter ssccenterQfilter = new QFilter("ssccenter", "=", sscid);
        // try-with-resources closes the user-group, rule and joined datasets even when reading
        // rows throws.
        try (DataSet usergroupDataSet = QueryServiceHelper.queryDataSet("query_task_usergroup", "task_usergroup", "id", new QFilter[]{sscidQfilter, userQfilter}, null);) {
            try (DataSet disrule = QueryServiceHelper.queryDataSet("query_task_disrule", "task_disrule", "entryentity1.usergroup as usergroup,entryentity.billtype.id as billtypeid,entryentity.billtype.name as billtypename", new QFilter[]{ssccenterQfilter}, null);
                 DataSet disruleDataSet = disrule.join(usergroupDataSet).on("usergroup", "id").select(new String[]{"billtypeid", "billtypename"}).finish().distinct();) {
                while (disruleDataSet.hasNext()) {
                    Row row = disruleDataSet.next();
                    Long billtypeid = row.getLong("billtypeid");
                    String billtypename = row.getString("billtypename");
                    list.add(new TreeNode("gxrw", billtypeid.toString(), billtypename));
                }
            }
        }

        return list;
    }

    /**
     * Holds the pool-type filters: in-progress covers TO_BE_DIS, PROCESSING and TO_UPLOAD_IMAGE,
     * and done covers COMPLETE. setFilter is the hook that subclasses override; here it returns
     * the filter unchanged.
     */
    private static class Task implements Action{
        QFilter processStateFilter = new QFilter("pooltype", "in", new String[]{TaskPoolTypeEnum.TO_BE_DIS.getValue(), TaskPoolTypeEnum.PROCESSING.getValue(), TaskPoolTypeEnum.TO_UPLOAD_IMAGE.getValue()});
        QFilter doneStateFilter = new QFilter("pooltype", "=", TaskPoolTypeEnum.COMPLETE.getValue());
        
        QFilter setFilter(QFilter extraFilter){
            return extraFilter;
        }

        /**
         * Runs a count(1) query on task_taskhistory and returns 0 when the dataset yields no row.
         */
        int getDoneTaskCount(QFilter sscIdFilter){
            QFilter qFilter = setFilter(doneStateFilter.and(sscIdFilter));
            DataSet distinct = QueryServiceHelper.queryDataSet("getDoneTaskCount", "task_taskhistory", "count(1) as donecount", new QFilter[]{qFilter}, null).distinct();
            try (DataSet dataSet = distinct) {
                if (!dataSet.hasNext()) {
                    return 0;
                }
                Row row = dataSet.next();
                return row.getInteger("donecount");
            }
        }

        /**
         * Targets the task_task_query form and ANDs the in-progress pool types onto the filter
         * already set, which is the center filter from loadListData.
         */
        @Override
        public void process(ListShowParameter listShowParameter){
            listShowParameter.setBillFormId("task_task_query");
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            listFilterParameter.setFilter(setFilter(processStateFilter.and(listFilterParameter.getFilter())));
        }

        /**
         * Targets the task_history_query form with the completed pool type ANDed onto the existing
         * filter.
         */
        @Override
        public void done(ListShowParameter listShowParameter){
            listShowParameter.setBillFormId("task_history_query");
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            listFilterParameter.setFilter(setFilter(doneStateFilter.and(listFilterParameter.getFilter())));
        }
    
    }

    /**
     * Restricts the filter to tasks whose type has qualityjudge "1".
     */
    private static class ZJTask extends Task{
         @Override
        QFilter setFilter(QFilter extraFilter){
            return extraFilter.and(new QFilter("tasktypeid.qualityjudge", "=", "1"));
        }
    }

    /**
     * Either id may be null: billType comes from a leaf node and group from a parent node.
     */
    private static class SDTask extends Task implements Action{
        Long billType;
        Long group;
        
        public SDTask(Long billType, Long group) {
            this.billType = billType;
            this.group = group;
        }

        /**
         * The returned filter ends with qualityjudge in "0" or "3". When billType or group is
         * non-null, and is also called with a billtype or billtype.group condition.
         */
        @Override
        QFilter setFilter(QFilter extraFilter){
            if (billType != null) {
                extraFilter.and(new QFilter("billtype", "=",billType ));
            }
            if (group != null) {
                extraFilter.and(new QFilter("billtype.group", "=",group ));
            }
           return extraFilter.and(new QFilter("tasktypeid.qualityjudge", "in", new String[]{"0","3"}));
        }

    }

    /**
     * Both methods match Consumer<ListShowParameter>, so loadTabList passes them as method
     * references.
     */
    private interface Action{
        void process(ListShowParameter listShowParameter);

        void done(ListShowParameter listShowParameter);
    }

}
