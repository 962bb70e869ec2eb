/*
 * A list plugin that lets one list page show tasks of whichever entity its current Action names:
 * it swaps the standard "billlistap" control for an AllTaskBilllist, whose entity type is rebuilt
 * from the Action, and it routes operations and filters to that Action. changePlugin replaces this
 * plugin in the view's plugin proxy with another CommonTaskPool and records both class names in
 * the page cache. On a later request, initialize reads those names and reRegister rebuilds the
 * recorded plugin by reflection. billListChangeBillFormId points the list at another form,
 * preferring an sscType-specific child form, replaces the toolbar items, and runs that form's
 * InteractivePlugin classes. The page cache keys "currentPlugin", "currentAction",
 * "currentListFormId" and "currentToolbar" carry this state between requests.
 */
package kd.ssc.task.formplugin.taskpool.baseclass;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FastSearchGridView;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterGridView;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.ListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.ssc.task.formplugin.taskpool.InteractivePlugin;
import kd.ssc.task.formplugin.util.MetadataUtil;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class CommonTaskPool  extends AbstractListPlugin {
    /**
     * 不同内容主实体设置的内容
     */
    protected Action action;
    /**
     * 第一次的 action
     */
    protected Action primitiveAction;
    /**
     * 第一次的插件
     */
    protected CommonTaskPool primitivePlugin = this;

    /**
     * 当前共享中心ID
     */

    protected long sscId;

    public long getSscId() {
        return sscId;
    }

    /**
     * action and primitiveAction start as the same instance; setAction changes only action, so
     * primitiveAction keeps the Action the plugin was built with.
     */
    public CommonTaskPool(long sscId, Action action) {
        this.primitiveAction = this.action = action;
        this.sscId = sscId;
    }

    /**
     * 共享中心类型，通过 getSscType 获取
     */
    String sscType = "1";

    /**
     * 当前插件和第一次是否不同。
     */
    protected boolean pluginHasChange = false;


    private static final Log log = LogFactory.getLog(CommonTaskPool.class);

    /**
     * Cached per plugin instance by getListFieldsControlColumns; once non-null, it is returned
     * without rereading the user setting.
     */
    List<Map<String, Object>> listFieldsControlColumns;


    /**
     * 切换插件之后，不需要找切换，也可以用
     * <p>
     * 由于这种切换方式，如果切换一次，那么再切换就是原切换的插件，怕出错。所以这以在第一次重新切换
     */
    private boolean notReRegister = false;

    /**
     * Runs on every request, so the plugin choice stored in the page cache must be re-applied here
     * before anything else uses this.action.
     */
    @Override
    public void initialize() {
        super.initialize();
        // 入参
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        String primitiveListPlugin = this.getClass().getName();
        String primitiveActionName = this.getAction().getClass().getName();
        this.getPageCache().put("primitiveListPlugin", primitiveListPlugin);

        String currentPlugin = this.getPageCache().get("currentPlugin");
        String currentAction = this.getPageCache().get("currentAction");
        // With no cached choice yet, this plugin and its own Action count as current, so no switch
        // happens.
        if (currentPlugin == null) {
            currentPlugin = primitiveListPlugin;
        }
        if (currentAction == null) {
            currentAction = primitiveActionName;
        }

        // For example, if this is plugin A and the cache says B, B is rebuilt and swapped in. The
        // replacement has notReRegister set, so its own initialize (called from changePlugin) does
        // not switch again.
        if (!notReRegister && !primitiveListPlugin.equals(currentPlugin)) {
            this.reRegister(currentPlugin, currentAction);
        }

        // A blank or absent "sscType" keeps the default "1", which getChildEntity maps to no child
        // form.
        String sscType = (String) customParams.get("sscType");
        if (StringUtils.isNotBlank(sscType)) {
            this.sscType = sscType;
        }

        // 将 billlistap 注册为自定义控件，以便在 onGetControl 中替换
        this.getView().addCustomControls(new String[]{"billlistap"});


    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        // The instanceof test stops an AllTaskBilllist from being wrapped a second time when the
        // control is requested again.
        if ("billlistap".equals(e.getKey()) && !(e.getControl() instanceof AllTaskBilllist)) {
            BillList billList = (BillList) e.getControl();
            AllTaskBilllist allTaskBilllist = new AllTaskBilllist(billList, this.action);
            e.setControl(allTaskBilllist);

            // 修改父级
            Container rootControl = (Container) this.getView().getRootControl();
            // The new control must also sit in the root control tree, otherwise the container
            // would still hold the old BillList.
            changeBillListParentContainerFromRootControlBilllistap(rootControl, allTaskBilllist);

        }
    }

    /**
     * 从根控件进行查找，如果找到了返回true
     */
    private boolean changeBillListParentContainerFromRootControlBilllistap(Container rootControl, BillList billList) {
        // Depth-first search in item order: the first BillList found is replaced whatever its key,
        // and the search stops as soon as a nested container reports a replacement.
        List<Control> items = rootControl.getItems();
        for (int i = 0; i < items.size(); i++) {
            Control item = items.get(i);
            if (item instanceof BillList) {
                rootControl.getItems().set(i, billList);
                return true;
            } else if (item instanceof Container) {
                // 如果找到了，不在往下找
                boolean hasfind = changeBillListParentContainerFromRootControlBilllistap((Container) item, billList);
                if (hasfind) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void initOperateOption(InitOperateOptionEventArgs e) {
        super.initOperateOption(e);
        AbstractOperate source = (AbstractOperate) e.getSource();
        // Operations then run against the Action's entity rather than the list form's own entity.
        source.setEntityId(this.action.getEntityName());
    }

    /**
     * The new form id goes into the page cache before the control changes, so that
     * registerListener and getListFieldsControlColumns on later requests use it. For example, with
     * sscType "2" and id "x", "xfi" is used if its metadata exists.
     */
    protected void billListChangeBillFormId(String billFormId) {
        // 优先查询子表id
        billFormId = this.getChildEntity(billFormId);
        BillList billlistap = this.getControl("billlistap");
        this.getPageCache().put("currentListFormId", billFormId);


        // The list view and the control both get the new id, so the view and the BillList refer to
        // the same form.
        AbstractListView view = (AbstractListView) billlistap.getView();
        view.setBillFormId(billFormId);
        billlistap.changeBillFormId(billFormId);

        this.changeListToolbar(billFormId);

        // 注册billfromid的插件
        this.registerPlugin(billFormId);
    }

    /**
     * 注册billfromid 的插件
     */
    protected void registerPlugin(String billFormId) {
        // Each plugin class in the form's metadata is loaded, but only subclasses of
        // InteractivePlugin with a public no-argument constructor are created and handed this
        // plugin. Others are skipped silently, and a failure on one plugin is logged without
        // stopping the rest.
        FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
        List<Plugin> plugins = formConfig.getPlugins();
        for (Plugin plugin : plugins) {
            try {
                Class<?> pluginClass = Class.forName(plugin.getClassName());
                if (InteractivePlugin.class.isAssignableFrom(pluginClass)) {
                    Constructor<?> constructor = pluginClass.getConstructor();
                    InteractivePlugin interactivePlugin = (InteractivePlugin) constructor.newInstance();
                    interactivePlugin.action(this);
                }
            } catch (Exception e) {
                log.error(String.format("%s的元数据插件注册失败，插件请继承 kd.ssc.task.formplugin.taskpool.InteractivePlugin", billFormId), e);
            }
        }
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册列表管理个性化
        String currentListFormId = this.getPageCache().get("currentListFormId");
        // The listeners are added only after a form id has been switched; until then the list
        // keeps its default personalisation.
        if (StringUtils.isNotBlank(currentListFormId)) {
            BillList billlistap = this.getControl("billlistap");
            // Field control then reads the personalisation of the switched form instead of the
            // list's original form.
            billlistap.addListFieldsControlListeners(p -> {
                BillList source = (BillList) p.getSource();
                source.setBillFormId(currentListFormId);
            });
            // Before each data bind, the columns come from the user's saved setting for the
            // current form.
            billlistap.addBeforeBindDataListener(p -> {
                BillList source = (BillList) p.getSource();
                source.setListFieldsControlColumns(this.getListFieldsControlColumns(source));
            });
        }


    }

    /**
     * 获取列表管理个性化设置的列
     */
    protected List<Map<String, Object>> getListFieldsControlColumns(BillList source) {
        // The first non-null result is reused for the life of this plugin instance.
        if (listFieldsControlColumns != null) {
            return listFieldsControlColumns;
        }
        String currentListFormId = this.getPageCache().get("currentListFormId");
        if (StringUtils.isNotBlank(currentListFormId)) {
            source.setBillFormId(currentListFormId);
            // The current user's id is parsed as a long and used to read that user's saved setting
            // for the form.
            String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()), currentListFormId);
            if (!kd.bos.dataentity.utils.StringUtils.isBlank(setting)) {
                listFieldsControlColumns = SerializationUtils.fromJsonStringToList(setting, Map.class);
            }
            // A blank setting leaves the field null, so null is returned and the next call reads
            // the setting again.
            return listFieldsControlColumns;

        } else {

            // With no switched form, an empty list is cached, and later calls return it even after
            // a form id is set.
            listFieldsControlColumns = new ArrayList<>();
            return listFieldsControlColumns;
        }
    }

    /**
     * 将当前插件变成currentPlugin
     */
    private void reRegister(@NotNull String currentPlugin, @NotNull String currentAction) {
        // The target class needs a public (long, Action) constructor, and the Action class needs a
        // public no-argument constructor. Any failure along the way is turned into a
        // KDBizException.
        try {
            Class<?> pluginClass = Class.forName(currentPlugin);
            Constructor<?> constructor = pluginClass.getConstructor(long.class, Action.class);
            // The new plugin is built with this plugin's sscId and Action, then its Action is
            // replaced by a fresh instance of the cached Action class.
            CommonTaskPool newPlugin = (CommonTaskPool) constructor.newInstance(this.getSscId(), this.getAction());

            Class<?> actionClass = Class.forName(currentAction);
            Constructor<?> actionConstructor = actionClass.getConstructor();
            Action newAction = (Action) actionConstructor.newInstance();
            newPlugin.setAction(newAction);
            newPlugin.pluginHasChange = true;

            // Prevents the replacement's initialize from calling reRegister again.
            newPlugin.notReRegister = true;
            this.changePlugin(newPlugin);
        } catch (Exception e) {
            throw new KDBizException("fail to change plugin");
        }

    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Filtering is fully delegated, so switching the Action also switches the list filter.
        this.action.setFilter(e);
    }

    public Action getAction() {
        return action;
    }

    /**
     * Only the plugin's reference changes; an AllTaskBilllist created earlier keeps the Action it
     * was given unless its own setAction is called.
     */
    public void setAction(Action action) {
        this.action = action;
    }


    /**
     * 获取指定类型搜索的条件
     */
    public final Map<String, FilterColumn> getFilterContainer(FilterType filterType) {
        // Every item is checked, so if several views match the requested type, the last one's
        // columns are used. With none, the result is an empty map.
        FilterContainer filtercontainerap = this.getControl("filtercontainerap");
        List<Control> items = filtercontainerap.getItems();

        List<FilterColumn> filterColumns = new ArrayList<>();
        for (Control item : items) {
            if (item instanceof FastSearchGridView && filterType == FilterType.Fast) {
                filterColumns = ((FastSearchGridView) item).getFilterColumns();
            } else if (item instanceof FilterGridView && filterType == FilterType.Common) {
                filterColumns = ((FilterGridView) item).getFilterColumns();
            } else if (item instanceof SchemeFilterView && filterType == FilterType.SCHEME) {
                filterColumns = ((SchemeFilterView) item).getFilterColumns();
            }
        }
        // Collectors.toMap throws IllegalStateException if two columns share a field name.
        return filterColumns.stream().collect(Collectors.toMap(FilterColumn::getFieldName, p -> p));
    }

    /**
     * 将插件A变为Ｂ
     *
     * @param pluginto B
     */
    protected final void changePlugin(CommonTaskPool pluginto) {

        // The plugin proxy is the view's FormViewPluginProxy service, cast to the list variant.
        ListViewPluginProxy listViewPluginProxy = (ListViewPluginProxy) this.getView().getService(FormViewPluginProxy.class);

        // The plugin registered under this class name is removed before the new one is added, so
        // the two never handle events together.
        CommonTaskPool plugin = (CommonTaskPool) listViewPluginProxy.getPlugin(this.getClass().getName());
        listViewPluginProxy.removePlugIn(plugin);
        pluginto.setView(this.getView());

        // pluginHasChange is false only when switching back to the first plugin.
        if (pluginto == primitivePlugin) {
            pluginto.pluginHasChange = false;
        } else {
            pluginto.pluginHasChange = true;

        }

        // The first plugin is carried over from the removed plugin, so it survives any number of
        // switches.
        pluginto.primitivePlugin = plugin.primitivePlugin;
        listViewPluginProxy.registerPlugin(pluginto);
        // These class names let initialize rebuild the same plugin and Action on the next request.
        this.getPageCache().put("currentPlugin", pluginto.getClass().getName());
        this.getPageCache().put("currentAction", pluginto.getAction().getClass().getName());
        // The new plugin's own initialize runs now, so its custom controls and sscType are set up
        // for this request.
        pluginto.initialize();
    }


    /**
     * 更改列表的工具栏
     */
    protected void changeListToolbar(String billFormId) {
        // A blank form id leaves the toolbar unchanged.
        if (StringUtils.isNotBlank(billFormId)) {
            List<Map<String, Object>> items = createToolBar(billFormId);

            Toolbar toolbarap = this.getControl("toolbarap");
            String currentToolbar = this.getPageCache().get("currentToolbar");
            // The ids saved at the last switch are used to delete the items that switch added.
            if (currentToolbar != null) {
                List<String> oldItemIds = JSONObject.parseArray(currentToolbar, String.class);
                toolbarap.deleteControls(oldItemIds.toArray(new String[0]));
            }
            if (!items.isEmpty()) {
                toolbarap.addControls(items);
                List<Object> itemIds = items.stream().map(p -> p.get("id")).collect(Collectors.toList());
                // Ids are stored as a JSON array so the next switch can remove exactly these
                // items.
                this.getPageCache().put("currentToolbar", JSONObject.toJSONString(itemIds));
            }

        }

    }

    protected List<Map<String, Object>> createToolBar(String billFormId) {
        // Returns the "items" list from the form's list toolbar metadata, or an empty list when it
        // is missing or empty.
        Map<String, Object> toolBar = FormMetadataCache.getListToolBar(billFormId);
        List<Map<String, Object>> items = (List<Map<String, Object>>) toolBar.get("items");
        if (items != null && !items.isEmpty()) {
            return items;
        }

        return Collections.emptyList();

    }


    /**
     * 快速搜索、普通搜索和方案搜索
     */
    public enum FilterType {
        Fast, Common, SCHEME
    }


    public String getSscType() {
        return sscType;
    }

    public CommonTaskPool getPrimitivePlugin() {
        return primitivePlugin;
    }


    public void setNotReRegister(boolean notReRegister) {
        this.notReRegister = notReRegister;
    }

    /**
     * 全部任务 listgridview
     */
    public static class AllTaskListGridView extends ListGridView {
        /**
         * Copies the items, visibility, and key of the original grid view, and binds it to the
         * given view.
         */
        public AllTaskListGridView(ListGridView listGridView, IFormView view) {
            this.getItems().addAll(listGridView.getItems());
            this.setVisible(listGridView.getVisible());
            this.setVisibleIntegerVal(listGridView.getVisibleIntegerVal());
            this.setView(view);
            this.setKey(listGridView.getKey());
        }

        @Override
        public List<Map<String, Object>> createColumns(boolean isHeader) {
            // Column creation always takes the isHeader = false path, whatever the caller passes.
            return super.createColumns(false);
        }
    }

    /**
     * 全部任务 列表
     */
    public static class AllTaskBilllist extends BillList {
        Action action;

        /**
         * Only the view and key are taken from the original list; the Action drives getEntityType.
         */
        public AllTaskBilllist(BillList billList, Action action) {
            this.action = action;
            this.setView(billList.getView());
            this.setKey(billList.getKey());
        }

        public void setAction(Action action) {
            this.action = action;
        }

        @Override
        public EntityType getEntityType() {
            EntityType baseEntityType = super.getEntityType();
            // Entity types that are not query types are returned unchanged.
            if (!(baseEntityType instanceof QueryEntityType)) {
                return baseEntityType;
            }
            QueryEntityType entityType = (QueryEntityType) baseEntityType;

            try {
                // The changes go into a clone, not into the type returned by super. The clone gets
                // the Action's entity name and alias table, its properties are cleared, and
                // endInit runs.
                entityType = (QueryEntityType) entityType.clone();
                entityType.setEntityName(action.getEntityName());
                entityType.setEditEntityAliasName(action.getEntityName());
                entityType.setEntityAlias(action.getEntityName());
                entityType.setAlias(action.getAliasTable());
                entityType.getProperties().clear();
                entityType.endInit();
            } catch (CloneNotSupportedException e) {
                // If cloning fails, the original, unchanged query type is returned.
                log.error("Alltask change entity error, please call administrator");
            }

            return entityType;
        }

        @Override
        public List<CreateListColumnsListener> getCreateListColumnsListenerListeners() {
            List<CreateListColumnsListener> createListColumnsListenerListeners = super.getCreateListColumnsListenerListeners();
            // The extra listener is added only when exactly one listener is present; with none, or
            // with two or more, the list is returned as it is.
            if (createListColumnsListenerListeners.size() == 1) {
                createListColumnsListenerListeners.add(p -> {
                    BillList source = (BillList) p.getSource();
                    // 列表控件
                    List<Control> items = source.getItems();
                    if (items != null && !items.isEmpty()) {
                        Control control = items.get(0);
                        // The first child, if it is a ListGridView, is replaced by an
                        // AllTaskListGridView bound to this list's view.
                        if (control instanceof ListGridView) {
                            ListGridView listGridView = (ListGridView) control;
                            AllTaskListGridView allTaskListGridView = new AllTaskListGridView(listGridView, getView());
                            items.set(0, allTaskListGridView);
                        }
                    }

                });
            }

            return createListColumnsListenerListeners;

        }
    }


    /**
     * sscType "3" tries bill + "hr" and "2" tries bill + "fi"; any other type, or a child form
     * without metadata, keeps bill. For example, with type "3" and "x", the result is "xhr" if it
     * exists, otherwise "x".
     */
    private String getChildEntity(String bill) {
        String changeBill = null;
        if (sscType.equals("3")) {
            changeBill = bill + "hr";
        } else if (sscType.equals("2")) {
            changeBill = bill + "fi";
        }
        if (changeBill != null && MetadataUtil.existFormMeta(changeBill)) {
            return changeBill;
        } else {
            return bill;
        }
    }
}
