/*
 * Drives a task-pool list page made of three parts: a left tree of task categories for one
 * shared-service org, tabs for task states, and a bill list opened for the chosen node and tab.
 * Startup resolves the org id and the tab into the page cache. The tree is then built by
 * TaskPoolService, whose lookup maps are serialized into the page cache so that later handlers can
 * turn a node id into a task type, bill type or bill class. Handlers share state only through
 * page-cache keys, so each event reads back what earlier events stored. Node clicks, tab switches,
 * org changes, client callbacks and the refreshtree operation all end in showView or
 * showDefaultTableList, which open the list and record its page id per node and tab.
 */
package kd.ssc.task.formplugin.taskpool;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ITreeListView;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.orm.query.QFilter;
import kd.ssc.task.formplugin.DynamicTaskListPlugin;
import kd.ssc.task.formplugin.taskpool.helper.ShareAuthService;
import kd.ssc.task.formplugin.taskpool.helper.TaskPoolConstant;
import kd.ssc.task.formplugin.taskpool.helper.TaskPoolKDStringHelper;
import kd.ssc.task.formplugin.taskpool.helper.TaskPoolService;

public class TaskPoolPlugin extends StandardTreeListPlugin implements TabSelectListener, TreeNodeClickListener, BeforeF7SelectListener {

    private static final Log LOG = LogFactory.getLog(TaskPoolPlugin.class);

    /**
     * Set to true by initializeTree and cleared by beforeBindData once the first node has been
     * chosen; refreshNode only supplies root children while it is true.
     */
    private boolean firstLoad = false;

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Tab tab = this.getView().getControl("tabap");
        tab.addTabSelectListener(this);
        BasedataEdit ssc = this.getView().getControl("sscid");
        if(ssc != null) {
            ssc.addBeforeF7SelectListener(this);
        }
    }

    /**
     * The tab is cached before showView runs. showView gets a null node id here, so it falls back
     * to the cached current node and reopens that node's list under the new tab.
     */
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        this.getPageCache().put("sscdytaskpooltabcache", tabKey);
        this.showView(null, tabKey);

    }

    @Override
    public void initializeTree(EventObject event) {
        super.initializeTree(event);
        TreeNode root  = this.treeListView.getTreeModel().getRoot();
        root.setText(TaskPoolKDStringHelper.all());
        this.firstLoad = true;

        String tab = this.getView().getFormShowParameter().getCustomParam("tab");
        if(StringUtils.isEmpty(tab)) {
            tab = "process";
        }
        this.getPageCache().put("sscdytaskpooltabcache", tab);
        Object sscIdObj = this.getView().getFormShowParameter().getCustomParam("sscid");
        long sscId ;
        if (sscIdObj != null && !"0".equals(String.valueOf(sscIdObj))) {
            sscId= Long.parseLong(String.valueOf(sscIdObj));
        } else {
            sscId= ShareAuthService.getInstance().getUserHasPerOrgId("task_task",  this.getView().getFormShowParameter().getAppId());
        }
        LOG.info("TaskPoolPlugin_sscid={}, sscIdObj={}",sscId , sscIdObj);
        this.getPageCache().put("sscdytaskpoolsscidcache", String.valueOf(sscId));
        // Seeds the current node with the fixed default node id, so a first click on that same
        // node is swallowed by the same-node check in treeNodeClick.
        this.getPageCache().put("sscdytaskpoolnodeidcache", "8609760E-EF83-4775-A9FF-CCDEC7C0B689");
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // Only the first bind after initializeTree selects a node; later binds leave the tree and
        // list untouched.
        if(!this.firstLoad) {
            return;
        }
        String sscIdStr = this.getPageCache().get("sscdytaskpoolsscidcache");
        // "0" means no share org was found, so the sscid field stays unset and no org-change event
        // is fired.
        if("0".equals(sscIdStr)){
            this.getView().showErrorNotification(TaskPoolKDStringHelper.noShareOrg());
        }else {
            this.getModel().setValue("sscid", Long.parseLong(sscIdStr));
        }
        String tab = this.getView().getFormShowParameter().getCustomParam("tab");
        if(StringUtils.isNotEmpty(tab)) {
            Tab tabAp = this.getView().getControl("tabap");
            tabAp.activeTab(tab);
        }

        TreeNode root  = this.getTreeModel().getRoot();
        List<TreeNode> childNodeList = root.getChildren();
        // Null children means the tree came back empty, so the default-node list is opened instead
        // of running loadTree.
        if(childNodeList == null){
            if(this.firstLoad){
                this.firstLoad = false;
                this.showDefaultTableList(null);
            }
            return;
        }
        this.firstLoad = false;

        this.loadTree(childNodeList);

    }

    @Override
    public void refreshNode(RefreshNodeEvent evt) {
        super.refreshNode(evt);
        ITreeListView treeView = this.getTreeListView();
        if (treeView != null && treeView.getTreeModel() instanceof TreeListModel) {
            TreeListModel treeModel = (TreeListModel) treeView.getTreeModel();
            if(this.firstLoad && "8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(evt.getNodeId().toString())){
                TreeNode root  = treeModel.getRoot();
                List<TreeNode> childNodeList = this.buildTree(root, null );
                evt.setChildNodes(childNodeList);
            }
        }
    }

    /**
     * An empty or "0" org id returns an empty, mutable list and does not call setPageCache, so the
     * cached maps and cache_type keep their previous values. Otherwise the service's maps replace
     * the cached ones before the children are returned.
     */
    private List<TreeNode> buildTree(TreeNode root,String sscId) {
        if (StringUtils.isEmpty(sscId)) {
            sscId = this.getPageCache().get("sscdytaskpoolsscidcache");
        }
        if(StringUtils.isEmpty(sscId) || "0".equals(sscId)){
            return new ArrayList<>();
        }
        TaskPoolService service = new TaskPoolService(Long.parseLong(sscId));
        List<TreeNode> childNodeList = service.buildTree(root);
        this.setPageCache(service);
        return childNodeList;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        super.treeNodeClick(evt);
        Control source = (Control) evt.getSource();
        if (StringUtils.equals(source.getKey(), "treeview")) {
            String nodeId = (String)evt.getNodeId();
            String cacheNodeId = this.getPageCache().get("sscdytaskpoolnodeidcache");
            //点击和上次点左树节点一致
            if(nodeId.equals(cacheNodeId)){
                return;
            }
            this.getPageCache().put("sscdytaskpoolnodeidcache", nodeId);
            if(StringUtils.equals(nodeId, "8609760E-EF83-4775-A9FF-CCDEC7C0B689")) {
                this.showDefaultTableList(null);
                return;
            }
            String tab =  this.getPageCache().get("sscdytaskpooltabcache");
            // On the completed tab, the process tab is activated instead of opening a list
            // directly; the newly cached node id is what later tab handling reads.
            if("completed".equals(tab)) {
                Tab tabAp = this.getView().getControl("tabap");
                tabAp.activeTab("process");
            }else {
                this.showView(nodeId, null);
            }
        }
    }

    /**
     * A null node id means the default node. No bill class, bill type or task type is passed, so
     * the list is not narrowed to a category, and the type comes from getType.
     */
    private void showDefaultTableList(String nodeId) {
        LOG.info("TaskPoolPlugin_showDefaultTableList nodeId={}",nodeId);
        if(StringUtils.isEmpty(nodeId)) {
            nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
        }
        this.getPageCache().put("sscdytaskpoolnodeidcache", nodeId);
        String sscIdStr = this.getPageCache().get("sscdytaskpoolsscidcache");
        String tabKey = this.getTab(null);
        String pageId = DynamicTaskListPlugin.openBillList(this, null, tabKey,
                Long.parseLong(sscIdStr), nodeId, tabKey, this.getType(nodeId), null, null, null,this.dealCusQFilter());

        this.setListPageId(nodeId, tabKey, pageId);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String changeKey = event.getProperty().getName();
        if(this.getTreeModel() instanceof TreeListModel  && "curnodeid".equals(changeKey)){
            String value = (String)this.getModel().getValue("curnodeid");
            if("-1".equals(value)) {
                return;
            }
            this.updateTree(value, null );
            this.getModel().setValue("curnodeid","-1");
        }else if(this.getTreeModel() instanceof TreeListModel  && "sscid".equals(changeKey)){
            // A new org replaces the cached id and the tree is rebuilt for it. An empty result
            // collapses the root and shows the default list; otherwise loadTree chooses the
            // initial node.
            DynamicObject ssc = (DynamicObject)this.getModel().getValue("sscid");
            if(ssc != null) {
                String sscId = ssc.getString("id");
                this.getPageCache().put("sscdytaskpoolsscidcache",sscId);
                TreeNode root  = this.getTreeModel().getRoot();
                List<TreeNode> childNodeList = this.buildTree(root, sscId);
                if(childNodeList.isEmpty()) {
                    root.setChildren(null);
                    this.getTreeView().updateNode(root);
                    this.getTreeView().focusNode(root);
                    this.showDefaultTableList(null);
                }else {
                    root.setChildren(childNodeList);
                    this.getTreeView().updateNode(root);
                    this.loadTree(childNodeList);
                }

            }

            // After any sscid change, the whole node-and-tab to page-id map is dropped, including
            // entries written by showView in this same call.
            this.getPageCache().remove("sscdytaskpoollistpagecache");
        }
    }

    /**
     * Picks the first node from the custom param "tasktype". "1" prefers the QI node, then the
     * share node, then the default node. "2" prefers share, then default. Any other value picks
     * share only when both QI and share exist, default when only share exists, and QI when only QI
     * exists. The scan also focuses the share node whenever it is present.
     */
    private void loadTree(List<TreeNode> childNodeList) {
        boolean haveQi = false;
        boolean haveShare = false;
        String taskType = this.getView().getFormShowParameter().getCustomParam("tasktype");
        for(TreeNode node : childNodeList){
            if(!haveShare && TaskPoolConstant.NODEID_SHARE.equals(node.getId())){
                this.getTreeView().focusNode(node);
                haveShare = true;
            }
            if(!haveQi && TaskPoolConstant.NODEID_QI.equals(node.getId())) {
                haveQi = true;
            }
        }
        String nodeId = null ;
        if("1".equals(taskType)) {
            if(haveQi) {
                nodeId = TaskPoolConstant.NODEID_QI;
            }else if(haveShare) {
                nodeId = TaskPoolConstant.NODEID_SHARE ;
            }else {
                nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
            }

        }else if("2".equals(taskType)) {
            if(haveShare) {
                nodeId= TaskPoolConstant.NODEID_SHARE ;
            }else {
                nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
            }
        }else {
            if(haveShare && haveQi) {
                nodeId= TaskPoolConstant.NODEID_SHARE;//默认选中共享节点
            }else if(haveShare) {
                nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
            }else if(haveQi) {
                nodeId = TaskPoolConstant.NODEID_QI ;
            }else{
                nodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
            }
        }
        // showView gets the node id explicitly, so it does not depend on the cache write that
        // follows it.
        this.showView(nodeId, null);
        this.getPageCache().put("sscdytaskpoolnodeidcache", nodeId);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent event) {
        super.clientCallBack(event);
        String name = event.getName();
        if(name != null) {
            this.updateTree(event.getName(), null);
        }

    }
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("refreshtree".equals(operateKey)) {
            String nodeId = operate.getOption().getVariableValue("nodeid", null);
            if(StringUtils.isNotEmpty(nodeId)) {
                this.updateTree(nodeId, null);
            }
            args.setCancel(true);
        }

    }

    /**
     * The old cache_type must be read before buildTree, because setPageCache overwrites it;
     * updateTreeOfRoot compares the old and new values. A null sscId means the cached org is used.
     */
    private void updateTree(String nodeId, String sscId) {
        if(StringUtils.isEmpty(nodeId)) {
            return;
        }
        String oldTaskType = this.getPageCache().get("cache_type");
        TreeNode root  = this.getTreeModel().getRoot();
        List<TreeNode> childNodeList = this.buildTree(root, sscId);
        if(childNodeList.isEmpty()) {
            root.setChildren(null);
        }else {
            root.setChildren(childNodeList);
        }
        this.getTreeView().updateNode(root);

        // The default node gets its own branch, because its list depends on how the cached type
        // changed.
        if("8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeId)) {
            this.updateTreeOfRoot(root, nodeId, childNodeList, oldTaskType);
            return;
        }

        // The search is depth-first. If the node is not found after the rebuild, focus goes to the
        // root and the default list opens; if it is found, it is only focused and its list is not
        // reopened.
        TreeNode curNode = this.getCurNode(childNodeList, nodeId);
        if(curNode== null){
            this.getTreeView().focusNode(root);
            this.showDefaultTableList(null);
        }else {
            this.getTreeView().focusNode(curNode);
        }
    }

    /**
     * Focus and list reload depend on the cache_type change from old to new. "1", "2" and "0" are
     * matched; anything else, including null, falls to the last branch of each group. For example,
     * old "2" and new "1" focuses the root and reopens the default-node list.
     */
    private void updateTreeOfRoot(TreeNode root, String nodeId, List<TreeNode> childNodeList, String oldTaskType) {
        TreeNode shareNode = null;
        TreeNode qiNode = null;
        if(!childNodeList.isEmpty()) {
            for(TreeNode node : childNodeList){
                if(shareNode == null &&TaskPoolConstant.NODEID_SHARE.equals(node.getId())){
                    this.getTreeView().focusNode(node);
                    shareNode = node;
                }
                if(qiNode == null &&TaskPoolConstant.NODEID_QI.equals(node.getId())) {
                    qiNode  = node ;
                }
            }
        }

        String newTaskType = this.getPageCache().get("cache_type");
        if("1".equals(oldTaskType)) {
            if("1".equals(newTaskType)) {//有权限 => 有权限
                this.getTreeView().focusNode(root);
            }else if("2".equals(newTaskType)) { //有权限 => 只有共享
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }else if("0".equals(newTaskType)) {//有权限 => 没有权限
                this.getTreeView().focusNode(qiNode);
            }else {//有权限 => 默认
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }
        }else if("2".equals(oldTaskType)){
            if("1".equals(newTaskType)) {//只有共享 => 有权限
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }else if("2".equals(newTaskType)) {//只有共享 => 只有共享
                this.getTreeView().focusNode(root);
            }else if("0".equals(newTaskType)) {//只有共享 => 没有权限
                this.getTreeView().focusNode(shareNode);
            }else {//只有共享 => 默认
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }
        }else if("0".equals(oldTaskType)){
            if("1".equals(newTaskType)) {//无权限有任务 =>有权限
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }else if("2".equals(newTaskType)) {//无权限有任务 =>只有共享
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }else if("0".equals(newTaskType)) {//无权限有任务 =>无权限有任务
                this.getTreeView().focusNode(root);
            }else {//无权限有任务 => 默认
                this.getTreeView().focusNode(root);
            }
        }else {
            if("1".equals(newTaskType)) {//默认 => 有权限
                this.getTreeView().focusNode(qiNode);
                this.showView(nodeId, null);
            }else if("2".equals(newTaskType)) {//默认 => 只有共享
                this.getTreeView().focusNode(shareNode);
                this.showView(nodeId, null);
            }else if("0".equals(newTaskType)){ //默认 => 无权限有任务
                this.getTreeView().focusNode(root);
                this.showView(nodeId, null);
            }else {
                this.getTreeView().focusNode(root);//默认 => 默认
            }
        }
    }

    /**
     * Pre-order depth-first search that returns the first node whose id matches, descending only
     * into non-leaf nodes. A null list, or no match, returns null.
     */
    private TreeNode getCurNode(List<TreeNode> childrenList, String curNodeId) {
        if (childrenList == null) {
            return null;
        }
        for (TreeNode node : childrenList) {
            String id = node.getId();
            if (id.equals(curNodeId)) {
                return node;
            }

            if (!node.isLeaf()) {
                List<TreeNode> nextChildList = node.getChildren();
                TreeNode curNode = this.getCurNode(nextChildList, curNodeId);
                if (curNode != null) {
                    return curNode;
                }
            }
        }

        return null;
    }

    /**
     * Page-cache values are strings, so each service map is stored as JSON. showView reads the
     * entry and bill maps back through getCache, and getType reads cache_type.
     */
    private void setPageCache(TaskPoolService service) {
        Map<String, String> billRefFormIdMap = service.getBillRefFormIdMap();
        String billTypeRefStr = SerializationUtils.toJsonString(billRefFormIdMap);
        this.getPageCache().put("cache_billRefFormId", billTypeRefStr);
        Map<String, Integer> classRefNumMap = service.getClassRefNumMap();
        String classRefNumStr = SerializationUtils.toJsonString(classRefNumMap);
        this.getPageCache().put("cache_processnum", classRefNumStr);

        Map<String, String> entryIdRefTaskIdMap = service.getEntryIdRefTaskIdMap();
        String entryIdRefTaskIdStr = SerializationUtils.toJsonString(entryIdRefTaskIdMap);
        this.getPageCache().put("cache_entryreftaskid", entryIdRefTaskIdStr);

        Map<String, String> entryIdRefFormIdMap = service.getEntryIdRefFormIdMap();
        String entryIdRefFormIdStr = SerializationUtils.toJsonString(entryIdRefFormIdMap);
        this.getPageCache().put("cache_entryIdRefFormId", entryIdRefFormIdStr);
        String type = service.getType() ;
        this.getPageCache().put("cache_type", type);
    }

    /**
     * Always returns a new mutable map, empty when the key is missing or blank, so callers can
     * call put and get on it without null checks.
     */
    private Map<String, String> getCache(String key) {
        Map<String, String> result = new HashMap<>();
        String cache = this.getPageCache().get(key);
        if(StringUtils.isNotEmpty(cache)) {
            Map<String,String> cacheMap = SerializationUtils.fromJsonString(cache,Map.class);
            result.putAll(cacheMap);
        }
        return result;
    }

    /**
     * A null node id falls back to the cached current node; if that is also empty, nothing opens.
     */
    private void showView(String nodeId, String tabKey) {
        if(StringUtils.isEmpty(nodeId)) {
            nodeId = this.getPageCache().get("sscdytaskpoolnodeidcache");
        }

        if(StringUtils.isEmpty(nodeId)) {
            return;
        }
        Long taskType = null;
        Long billType = null;
        Long billClassId = null;
        // Resolution order: a node found in the entry-to-task map gives a task type, plus a bill
        // type when the entry-to-form map has one. Otherwise a hit in the bill map gives a bill
        // type. Failing both, a node that is not the default, share or QI node is parsed as a bill
        // class id, so such ids must be numeric. For example, an unmapped "123456" becomes
        // billClassId 123456.
        Map<String,String> entryIdRefTaskIdMap = this.getCache("cache_entryreftaskid");
        String taskTypeId = entryIdRefTaskIdMap.get(nodeId);
        if(StringUtils.isNotEmpty(taskTypeId)) {
            taskType = Long.parseLong(taskTypeId);
            Map<String, String> entryIdRefFormIdMap = getCache("cache_entryIdRefFormId");
            String billTypeStr = entryIdRefFormIdMap.get(nodeId);
            if(StringUtils.isNotEmpty(billTypeStr)) {
                billType= Long.parseLong(billTypeStr);
            }
        }else {
            Map<String, String> billRefFormIdMap = getCache("cache_billRefFormId");
            //先查询单据
            if(StringUtils.isNotEmpty(billRefFormIdMap.get(nodeId))) {
                String billTypeStr = billRefFormIdMap.get(nodeId);
                if(StringUtils.isNotEmpty(billTypeStr)) {
                    billType= Long.parseLong(billTypeStr);
                }
            }else if(!StringUtils.equals("8609760E-EF83-4775-A9FF-CCDEC7C0B689", nodeId)
                    && !StringUtils.equals(TaskPoolConstant.NODEID_SHARE, nodeId)
                    && !StringUtils.equals(TaskPoolConstant.NODEID_QI, nodeId)){
                //没有单据相关才是单据分类
                billClassId=  Long.parseLong(nodeId);
            }
        }
       // The tab goes through getTab, so a null tabKey uses the cached tab, or "process" when none
       // is cached.
       tabKey = this.getTab(tabKey);
       String sscIdStr = this.getPageCache().get("sscdytaskpoolsscidcache");

        String pageId = DynamicTaskListPlugin.openBillList(this, null, tabKey,
                Long.parseLong(sscIdStr), nodeId, tabKey, this.getType(nodeId),
                billClassId, billType, taskType,this.dealCusQFilter());
        this.setListPageId(nodeId, tabKey ,pageId);
    }

    /**
     * One-shot: the caller's "qfilter" param is cleared after it is read, so only the next list
     * opened receives it.
     */
    private String dealCusQFilter() {
        String qFilterStr = this.getView().getFormShowParameter().getCustomParam("qfilter");
        if(qFilterStr != null) {
            this.getView().getFormShowParameter().setCustomParam("qfilter",null);
            return qFilterStr;
        }
        return null;
    }

    /**
     * 缓存节点-tab的页面id
     */
    private void setListPageId(String nodeId, String tabKey, String pageId) {
        Map<String, String> cache = this.getCache("sscdytaskpoollistpagecache");
        cache.put(nodeId + tabKey, pageId);
        String cacheStr = SerializationUtils.toJsonString(cache);
        this.getPageCache().put("sscdytaskpoollistpagecache" , cacheStr);
    }

    /**
     * 获取缓存字典里面的页面id
     */
    private String getListPageId(String nodeId, String tabKey) {
        // Uses the same node-id-plus-tab key that setListPageId writes; the result is null when no
        // page was recorded.
        Map<String, String> cache = this.getCache("sscdytaskpoollistpagecache");
        return cache.get(nodeId + tabKey);
    }

    /**
     * 获取tab，缓存和初始化逻辑在这里
     */
    private String getTab(String tabKey) {
        if(StringUtils.isEmpty(tabKey)) {
            tabKey = this.getPageCache().get("sscdytaskpooltabcache");
        }
        if(StringUtils.isEmpty(tabKey)) {
            tabKey ="process";
        }
        return tabKey;
    }

    private TreeView getTreeView() {
        return this.getView().getControl("treeview");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if("sscid".equals(key)) {
            Set<Long> userHasPerShareOrg = ShareAuthService.getInstance().getShareOrgIdSet("task_task",  this.getView().getFormShowParameter().getAppId());
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", userHasPerShareOrg));
        }
    }

    /**
     * The QI node maps to "1". The share node and any other node map to "2". The default node uses
     * the cached type, with null or "-1" turned into "0".
     */
    private String getType(String nodeId) {
        String type="2";
        if(TaskPoolConstant.NODEID_QI.equals(nodeId)) {
            type ="1";
        }else if(TaskPoolConstant.NODEID_SHARE.equals(nodeId)) {
            //共享
            type = "2";
        }else if("8609760E-EF83-4775-A9FF-CCDEC7C0B689".equals(nodeId)){
            //默认
            type = this.getPageCache().get("cache_type");
            if(type == null || "-1".equals(type)) {
                type = "0";//默认
            }
        }
        return type;
    }
}
