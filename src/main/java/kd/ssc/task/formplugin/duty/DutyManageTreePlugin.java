/*
 * Drives a settings page with an organisation tree on the left and an embedded duty-configuration
 * form (ssc_dutymanage), opened in the "settingspanel" container for the node in focus. After data
 * binding it checks the save permission, builds a tree limited to the user's permitted orgs,
 * focuses the first permitted node and opens its configuration form. Later node clicks load
 * children lazily and swap the embedded form. All state between requests lives in the page cache:
 * the serialized tree, the embedded form's page id, the current node id, the save flag and a
 * confirm-change marker. Switching nodes or closing the page first checks the embedded form for
 * unsaved changes and may finish later in confirmCallBack.
 */
package kd.ssc.task.formplugin.duty;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.OrgTreeSearchParam;
import kd.bos.org.utils.OrgTreeUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.enums.SSCTypeEnum;

/**
 * 业务负责人配置
 */
public class DutyManageTreePlugin extends AbstractFormPlugin implements TreeNodeClickListener,
        TreeNodeQueryListener, SearchEnterListener {

    private static final String KEY_TREE_VIEW = "treeviewap";

    /**
     * Cache key for the JSON of the whole tree root; it is rewritten whenever children are
     * attached and is also handed to the org tree search.
     */
    private static final String CK_TREE_NODE = "treeCache";
    /**
     * Cache key for the page id of the embedded configuration form; sendCloseForm removes it.
     */
    private static final String CK_CONFIG_PAGE_ID = "configFormPageIdCache";

    /**
     * Holds "true" only when the user has the save permission; otherwise it is absent, so the
     * form's canEdit parameter is null.
     */
    private static final String CK_CAN_SAVE = "canSaveCache";

    /**
     * Id of the node whose form is open; used to ignore repeated clicks and to restore tree focus
     * when the user declines a switch.
     */
    private static final String CK_CURRENT_NODE_ID = "currentTreeNodeId";

    /**
     * Marker whose presence, not its value (it is stored as an empty string), means the user
     * already agreed to discard unsaved changes.
     */
    private static final String IS_CONFIRM_CHANGE = "isConfirmChange";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");
        TreeView treeView = this.getView().getControl(KEY_TREE_VIEW);
        treeView.addTreeNodeClickListener(this);
        treeView.addTreeNodeQueryListener(this);
        //搜索事件
        Search search = this.getControl("searchap");
        search.addEnterListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // openConfigForm reads the save flag from the cache, so permission is checked before the
        // tree and its first form are built.
        this.checkUserPermission();
        this.initTreeNode();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Refresh is delegated to the embedded form; with no form open nothing happens.
        if ("btnrefresh".equals(itemKey)) {
            IFormView dutyConfigForm = this.getCurrentConfigFormView();
            if (dutyConfigForm != null) {
                dutyConfigForm.invokeOperation("refresh");
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        // Saving this page saves the embedded form's data entity through the operation service.
        if ("save".equals(operateKey)) {
            IFormView dutyConfigView = this.getCurrentConfigFormView();
            if (dutyConfigView != null) {
                IDataModel dutyConfigModel = dutyConfigView.getModel();
                OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                        "ssc_dutymanage", new DynamicObject[]{dutyConfigModel.getDataEntity(true)},
                        OperateOption.create());
                if (!operationResult.isSuccess()) {
                    this.getView().showOperationResult(operationResult);
                } else {
                    // Clearing the changed flag keeps a later switch or close from prompting about
                    // data that is already saved.
                    dutyConfigModel.setDataChanged(false);
                    this.getView().showSuccessNotification(
                            ResManager.loadKDString("保存成功。", "DutyManageTreePlugin_6",
                                    "ssc-task-formplugin", new Object[0]));
                    String sscType = (String) dutyConfigModel.getValue("sscbusinesstype");
                    // After a successful save of an HR-type record, the business type field is
                    // locked and the change is pushed to the client.
                    if (SSCTypeEnum.HR.getValue().equals(sscType)) {
                        //HR类型保存后不允许修改共享服务中心类型
                        dutyConfigView.setEnable(Boolean.FALSE, "sscbusinesstype");
                        this.getView().sendFormAction(dutyConfigView);
                    }
                }
                // Runs after both success and failure, so the embedded model's cache reflects its
                // current state either way.
                dutyConfigModel.updateCache();
            }
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        //打开中间编辑页面
        String nodeId = evt.getNodeId().toString();
        // A click on the node that is already open does nothing, so it neither reloads nor
        // prompts.
        if (nodeId.equals(this.getPageCache().get(CK_CURRENT_NODE_ID))) {
            return;
        }
        // Children load before the unsaved-change check, so the tree expands even while the switch
        // waits for confirmation.
        this.queryTreeNodeChildren(evt);
        //判断关闭之前的页面
        if (this.closeConfigForm()) {
            this.openConfigForm(Long.parseLong(nodeId));
        }
    }

    /**
     * Serves as the tree's query callback and is also called from treeNodeClick. It loads
     * permitted children, attaches them to the cached tree, updates and expands the node in the
     * view, then stores the tree again. A node with no children changes nothing.
     */
    public void queryTreeNodeChildren(TreeNodeEvent evt) {
        String nodeId = evt.getNodeId().toString();
        //查询子节点
        OrgTreeParam param = this.getOrgTreeParam(Long.parseLong(nodeId));
        List<TreeNode> treeChildren = OrgUnitServiceHelper.getTreeChildren(param);
        if (treeChildren.size() > 0) {
            //获取整个树
            TreeNode treeNodeRoot = this.getTreeNodeRoot();
            // An empty tree cache means there is nowhere to attach children.
            if (treeNodeRoot == null) {
                return;
            }
            TreeNode node = treeNodeRoot.getTreeNode(nodeId);
            node.setChildren(treeChildren);

            TreeView tree = this.getView().getControl(KEY_TREE_VIEW);
            tree.updateNode(node);
            tree.expand(nodeId);
            // The tree is stored again so later parent lookups, focus restoration and search see
            // the loaded children.
            this.getPageCache().put(CK_TREE_NODE, SerializationUtils.toJsonString(treeNodeRoot));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        IFormView view = this.getView();
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        // Answer to the close prompt from beforeClosed: Yes sets the marker and closes again, and
        // beforeClosed then lets the close through; any other answer keeps the page open.
        if ("close".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                this.getPageCache().put(IS_CONFIRM_CHANGE, "");
                view.close();
            }
        } else if ("data_change_confirm".equals(callBackId)) {
            TreeView tree = view.getControl(KEY_TREE_VIEW);
            if (MessageBoxResult.Yes.equals(result)) {
                //直接切换
                this.getPageCache().put(IS_CONFIRM_CHANGE, "");
                String focusNodeId = tree.getTreeState().getFocusNodeId();
                this.closeConfigForm();
                this.openConfigForm(Long.parseLong(focusNodeId));
            } else {
                //重新设置树焦点状态
                String currentNodeId = this.getPageCache().get(CK_CURRENT_NODE_ID);
                TreeNode rootNode = this.getTreeNodeRoot();
                if (rootNode != null) {
                    TreeNode curNode = rootNode.getTreeNode(currentNodeId);
                    tree.focusNode(curNode);
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The close was already confirmed in confirmCallBack, so no new prompt is shown.
        if (this.getPageCache().get(IS_CONFIRM_CHANGE) != null) {
            //用户点击确认框，直接退出
            return;
        }
        //判断中间编辑页面是否有更改
        IFormView dutyConfigForm = this.getCurrentConfigFormView();
        if (dutyConfigForm != null) {
            boolean dataChanged = dutyConfigForm.getModel().getDataChanged();
            if (dataChanged) {
                // The close is cancelled and the prompt's answer arrives in confirmCallBack under
                // "close"; Cancel is labelled to return and save, Yes to exit directly.
                e.setCancel(true);
                //提示确认
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
                        "close", this);
                Map<Integer, String> btnNameMaps = new HashMap<>();
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString(
                        "返回保存", "DutyManageTreePlugin_3", "ssc-task-formplugin", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString(
                        "直接退出", "DutyManageTreePlugin_4", "ssc-task-formplugin", new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                this.getView().showConfirm(ResManager.loadKDString(
                        "检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。",
                        "DutyManageTreePlugin_2", "ssc-task-formplugin", new Object[0]), "",
                        options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
            }
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        String searchText = evt.getText();
        // Blank input is ignored.
        if (StringUtils.isBlank(searchText)) {
            return;
        }
        IFormView view = this.getView();
        TreeView treeView = this.getControl(KEY_TREE_VIEW);
        // Uses the same tree cache key and org view number as the rest of this class.
        OrgTreeSearchParam searchParam = new OrgTreeSearchParam(searchText, view, treeView,
                CK_TREE_NODE, "12");
        searchParam.setClickNode(true);
        OrgTreeUtils.searchFromLazyOrgTree(searchParam);
    }

    // ==================================私有方法==========================================

    private void initTreeNode() {
        //查询根节点
        OrgTreeParam rootOrgParam = this.getOrgTreeParam(0L);
        // Id 0 requests the root within the user's range. If none comes back, it retries with the
        // in-range option off. If there is still none, it uses a placeholder node with id "0", for
        // which openConfigForm opens nothing.
        TreeNode root = OrgUnitServiceHelper.getTreeRootNodeById(rootOrgParam);
        if (root == null) {
            rootOrgParam.setBuildRootNodeInRange(false);
            root = OrgUnitServiceHelper.getTreeRootNodeById(rootOrgParam);
            if (root == null) {
                root = new TreeNode("", "0", ResManager.loadKDString("全部", "DutyManageTreePlugin_0",
                        "ssc-task-formplugin", new Object[0]));
            }
        }
        // Searching for the focus node may attach children to the root, so it runs before the root
        // is serialized into the cache.
        TreeNode focusNode = this.findInitFocusNode(root);

        this.getPageCache().put(CK_TREE_NODE, SerializationUtils.toJsonString(root));
        TreeView treeView = this.getControl(KEY_TREE_VIEW);
        treeView.addNode(root);
        treeView.focusNode(focusNode);
        treeView.addTreeNodeClickListener(this);
        // Clicking the focus node in code starts the same path as a user click, which opens its
        // configuration form.
        treeView.treeNodeClick("", focusNode.getId());
    }

    /**
     * Walks down only through first children: it returns the first node the user may access, or
     * the leaf where the walk stops even without access. Example: if root 100 is not permitted,
     * its children are [200, 300], and 200 is an unpermitted leaf, it returns 200 even when 300 is
     * permitted.
     */
    private TreeNode findInitFocusNode(TreeNode node) {
        //判断自己有没有权限
        String nodeId = node.getId();
        if (this.hasOrgPermission(Long.parseLong(nodeId))) {
            return node;
        }
        //查询子节点
        OrgTreeParam param = this.getOrgTreeParam(Long.parseLong(nodeId));
        List<TreeNode> treeChildren = OrgUnitServiceHelper.getTreeChildren(param);
        if (treeChildren.size() > 0) {
            node.setChildren(treeChildren);
            return this.findInitFocusNode(treeChildren.get(0));
        } else {
            return node;
        }
    }

    private void checkUserPermission() {
        long userId = RequestContext.get().getCurrUserId();
        String appId = this.getView().getFormShowParameter().getAppId();

        // A blank app id falls back to "ssc" and is then resolved to the app's id through the
        // metadata cache.
        if (kd.bos.util.StringUtils.isBlank(appId)) {
            appId = "ssc";
        }
        appId = AppMetadataCache.getAppInfo(appId).getId();
        String entityName = "ssc_dutymanageview";
        boolean savePer = PermissionServiceHelper.checkPermission(userId, appId, entityName,
                "0=KX5+QVF5+R");
        // Only a granted permission is cached; otherwise the save button is hidden and the flag
        // stays unset.
        if (savePer) {
            this.getPageCache().put(CK_CAN_SAVE, "true");
        } else {
            this.getView().setVisible(Boolean.FALSE, "btnsave");
        }
    }

    /**
     * 关闭之前编辑页面
     */
    private boolean closeConfigForm() {
        // Returns true when a new form may open at once: no form is open, its view is gone, the
        // marker is set, or nothing changed. Returns false after showing the switch prompt, which
        // leaves the old form open.
        IPageCache pageCache = this.getPageCache();
        String pageId = pageCache.get(CK_CONFIG_PAGE_ID);
        if (pageId != null) {
            // The marker is consumed here so that the next switch prompts again.
            if (this.getPageCache().get(IS_CONFIRM_CHANGE) != null) {
                //用户点击确认框，直接退出
                this.sendCloseForm(pageId);
                pageCache.remove(IS_CONFIRM_CHANGE);
            } else {
                //判断之前中间弹框是否有数据编辑，提示保存内容
                IFormView dutyConfigForm = this.getView().getView(pageId);
                // If the view is gone, its page id stays cached until openConfigForm overwrites
                // it.
                if (dutyConfigForm == null) {
                    return true;
                }
                boolean dataChanged = dutyConfigForm.getModel().getDataChanged();
                if (dataChanged) {
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
                            "data_change_confirm", this);
                    Map<Integer, String> btnNameMaps = new HashMap<>();
                    btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString(
                            "返回保存", "DutyManageTreePlugin_3", "ssc-task-formplugin", new Object[0]));
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString(
                            "直接切换", "DutyManageTreePlugin_5", "ssc-task-formplugin", new Object[0]));
                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    this.getView().showConfirm(ResManager.loadKDString(
                            "检测到您有更改内容，是否不保存直接切换？若不保存，将丢失这些更改。",
                            "DutyManageTreePlugin_1", "ssc-task-formplugin", new Object[0]), "",
                            options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
                    return false;
                } else {
                    this.sendCloseForm(pageId);
                }
            }
        }
        return true;
    }

    /**
     * Closes the client window for the page id and removes the cached id, so
     * getCurrentConfigFormView then returns null.
     */
    private void sendCloseForm(String pageId) {
        Map<String, Object> arg = new HashMap<>();
        arg.put("pageId", pageId);
        this.getView().getService(IClientViewProxy.class)
                .addAction("closeWindow", arg);
        this.getPageCache().remove(CK_CONFIG_PAGE_ID);
    }

    private void openConfigForm(long sscId) {
        // Ids below 1, such as the placeholder root "0", open nothing and leave the cache
        // unchanged.
        if (sscId < 1L) {
            return;
        }
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("ssc_dutymanage");
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey("settingspanel");
        formShowParameter.setCustomParam("sscId", sscId);
        formShowParameter.setCustomParam("canEdit", this.getPageCache().get(CK_CAN_SAVE));
        // An existing configuration for this org opens by primary key; without one the form opens
        // with no key.
        Long pkId = getDutyConfigIdBySSCId(sscId);
        if (pkId != null) {
            formShowParameter.setPkId(pkId);
        }
        // The parent id comes from the cached tree, so it is only sent when that node's parent is
        // known there.
        TreeNode rootNode = this.getTreeNodeRoot();
        if (rootNode != null) {
            TreeNode treeNode = rootNode.getTreeNode(String.valueOf(sscId));
            String parentId = treeNode.getParentid();
            if (StringUtils.isNotEmpty(parentId)) {
                formShowParameter.setCustomParam("parentId", parentId);
            }
        }

        this.getView().showForm(formShowParameter);
        // The page and node ids are recorded only after the form is shown, and the later switch
        // and close checks use them.
        this.getPageCache().put(CK_CONFIG_PAGE_ID, formShowParameter.getPageId());
        this.getPageCache().put(CK_CURRENT_NODE_ID, String.valueOf(sscId));
    }

    /**
     * Returns null when no form id is cached; the platform lookup may also return null for a stale
     * id.
     */
    private IFormView getCurrentConfigFormView() {
        IPageCache pageCache = this.getPageCache();
        String pageId = pageCache.get(CK_CONFIG_PAGE_ID);
        if (pageId != null) {
            return this.getView().getView(pageId);
        }
        return null;
    }

    /**
     * Every tree query in this class is built here. For users without all-org permission, an id-in
     * filter limits the nodes to their permitted orgs. The in-range root option starts on, and
     * initTreeNode turns it off on its retry.
     */
    private OrgTreeParam getOrgTreeParam(long orgId) {
        OrgTreeParam param = new OrgTreeParam();
        param.setId(orgId);
        param.setOrgViewNumber("12");
        param.setBuildRootNodeInRange(true);
        //用户权限过滤
        long userId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        if (!userHasPermOrgs.hasAllOrgPerm()) {
            QFilter idFilter = new QFilter("id", "in", userHasPermOrgs.getHasPermOrgs());
            param.setCustomFilterList(Arrays.asList(idFilter.toArray()));
        }
        return param;
    }

    /**
     * Each call deserializes a new copy, so changes to the returned tree must be written back to
     * the cache to persist.
     */
    private TreeNode getTreeNodeRoot() {
        String cache = this.getPageCache().get(CK_TREE_NODE);
        if (StringUtils.isBlank(cache)) {
            return null;
        }
        return SerializationUtils.fromJsonString(cache, TreeNode.class);
    }

    /**
     * Looks up the configuration record by its sscorg field and returns null when there is none.
     */
    private Long getDutyConfigIdBySSCId(long sscId) {
        QFilter sscFilter = new QFilter("sscorg", "=", sscId);
        DynamicObject dutyConfig = QueryServiceHelper.queryOne("ssc_dutymanage", "id", sscFilter.toArray());
        if (dutyConfig != null) {
            return dutyConfig.getLong("id");
        }
        return null;
    }

    /**
     * Uses the same permission source as getOrgTreeParam; all-org permission always returns true.
     */
    private boolean hasOrgPermission(Long orgId) {
        long userId = RequestContext.get().getCurrUserId();
        HasPermOrgResult userHasPermOrgs = PermissionServiceHelper.getUserHasPermOrgs(userId, false);
        if (!userHasPermOrgs.hasAllOrgPerm()) {
            return userHasPermOrgs.getHasPermOrgs().contains(orgId);
        } else {
            return true;
        }
    }

}
