/*
 * Two-step picker for an apply condition. Step one embeds the list of "ssc_apply_condition"
 * records with enable = "1" in a panel. After one is picked and Next clicked, step two fills the
 * entry grid with mappings between that condition's fields and fields of the bill named in the
 * "bindbill" parameter. The list's page id is kept in the page cache so that Next and the save
 * callback can read its selected rows. A bill field is chosen for each row through the
 * "ssc_entitytree" form, whose callback writes name and number into the current row. When the
 * "check_save" operation succeeds, changed rows are saved as "ssc_confield_mapping" records, then
 * the first selected condition id goes back to the parent and the view closes.
 */
package kd.ssc.task.formplugin.condition;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.CoreShowFormHelper;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.condition.ConFieldTypeEnum;
import kd.ssc.task.business.condition.ConditionDataQueryHelper;
import kd.ssc.task.business.condition.ConditionFilterHelper;

public class ConditionF7SelectFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";
    private static final String BTN_NEXT = "btnnext";
    private static final String PANEL_F7 = "f7contentpanel";
    private static final String PANEL_NEXT = "netxsteppanel";
    private static final String OP_CHECK_SAVE = "check_save";
    private static final String CB_SELECT_PROP = "callback_selectProp";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // "billfield" is registered so clicking that entry field opens the property picker instead
        // of editing it directly.
        addClickListeners(BTN_OK, BTN_NEXT, "billfield");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The view starts on step one: the step-two panel and OK are hidden, and the list panel
        // and Next are shown.
        setFormVisible(Boolean.FALSE);
        showF7Form();
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        e.getFormShowParameter().setShowTitle(false);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_NEXT.equals(key)) {
            // listview也是表单，下一步自定义下
            IListView f7View = (IListView) getView().getView(getPageCache().get("f7ViewPageId"));
            if (!f7View.getSelectedRows().isEmpty()) {
                // Only the first selected primary key is used, so with several rows ticked the
                // others are ignored; the key is cast to Long.
                Object[] selectedIds = f7View.getSelectedRows().getPrimaryKeyValues();
                // Switches to step two before the entry rows are built for the chosen condition.
                setFormVisible(Boolean.TRUE);
                buildEntryData((Long) selectedIds[0]);
            } else {
                getView().showTipNotification(
                    ResManager.loadKDString("请选择一条数据。", "ConditionF7SelectFormPlugin_0", "ssc-task-formplugin"));
            }
        } else if ("billfield".equals(key)) {
            showPropSelectForm();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        IDataModel model = getModel();
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();
        if (returnData == null) {
            // A picker closed without a result returns null and changes nothing.
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) returnData;
        if (CB_SELECT_PROP.equals(actionId)) {
            String number = (String) map.get("number");
            String name = (String) map.get("name");
            // Writes to the entry grid's current row, the same index showPropSelectForm read the
            // bill and condition field from.
            int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
            model.setValue("billfield", name, currentRowIndex);
            model.setValue("billfieldnumber", number, currentRowIndex);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        IFormView view = getView();
        String operateKey = eventArgs.getOperateKey();
        if (OP_CHECK_SAVE.equals(operateKey) && eventArgs.getOperationResult().isSuccess()) {
            // A false result means the mapping save failed and its message was shown; the view
            // then stays open.
            if (saveConfigData()) {
                // listview也是表单，下一步自定义下
                IListView f7View = (IListView) getView().getView(getPageCache().get("f7ViewPageId"));
                Object[] selectedIds = f7View.getSelectedRows().getPrimaryKeyValues();
                // 将勾选的条件数据返回给调用的界面
                view.returnDataToParent(selectedIds[0]);
                view.close();
            }
        }
    }

    private void showF7Form() {
        IFormView view = getView();
        ListShowParameter lsp = CoreShowFormHelper
            .createShowListForm("ssc_apply_condition", false);
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey(PANEL_F7);
        lsp.getOpenStyle().setInlineStyleCss(null);
        lsp.setShowApproved(true);
        lsp.setShowUsed(true);
        // Adds a plugin by class name to the embedded list form.
        lsp.addCustPlugin("kd.ssc.task.formplugin.condition.HideF7ToolPanelPlugin");

        List<QFilter> qFilters = lsp.getListFilterParameter().getQFilters();
        // Only condition records whose enable value is "1" appear in the list.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        qFilters.add(enableFilter);

        // 将页面id放入页面级缓存中
        getPageCache().put("f7ViewPageId", lsp.getPageId());
        view.showForm(lsp);
    }

    private void showPropSelectForm() {
        IDataModel model = getModel();
        int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
        // The row must already hold both a source bill and a condition field, because their values
        // are read without null checks.
        String entityNumber = ((DynamicObject) model.getValue("sourcebill", currentRowIndex))
            .getString("number");
        DynamicObject conField = (DynamicObject) model.getValue("confield", currentRowIndex);
        String fieldType = conField.getString("fieldtype");
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ssc_entitytree");
        showParameter.setCustomParam("entityNumber", entityNumber);
        showParameter.setCustomParam("conFieldType", fieldType);
        // The base-data type number is passed only for base-data fields, so the tree form can
        // narrow what it offers.
        if (ConFieldTypeEnum.BASE_DATA.getValue().equals(fieldType)) {
            showParameter.setCustomParam("baseDataType", conField.getString("basedatatype.number"));
        }
        // The tree form opens in a new main tab and reports back through the CB_SELECT_PROP
        // callback.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCloseCallBack(new CloseCallBack(this, CB_SELECT_PROP));
        getView().showForm(showParameter);
    }

    /**
     * TRUE shows step two (mapping panel and OK) and hides step one (list panel and Next); FALSE
     * does the reverse.
     */
    private void setFormVisible(Boolean nextStep) {
        IFormView view = getView();
        view.setVisible(nextStep, PANEL_NEXT);
        view.setVisible(nextStep, BTN_OK);
        view.setVisible(!nextStep, PANEL_F7);
        view.setVisible(!nextStep, BTN_NEXT);
    }

    private void buildEntryData(Long conditionId) {
        IFormView view = getView();
        IDataModel model = getModel();
        FormShowParameter fsp = view.getFormShowParameter();
        String bindbill = (String) fsp.getCustomParam("bindbill");
        // Without a "bindbill" parameter the entry grid stays empty.
        if (StringUtils.isEmpty(bindbill)) {
            return;
        }
        Set<String> conditionFields = ConditionFilterHelper.getFieldsOfCondition(conditionId);
        Map<String, Long> fieldIds = ConditionDataQueryHelper.queryFieldIdByNumber(conditionFields);
        // If none of the condition's field numbers resolve to condition-field ids, no rows are
        // built.
        if (fieldIds.isEmpty()) {
            return;
        }
        // Joins each condition field's id to the confield of mapping records, restricted to
        // mappings whose sourcebill equals the bound bill.
        QFilter joinFilter = QFilter.join("id", "ssc_confield_mapping.confield",
            new QFilter("ssc_confield_mapping.sourcebill", "=", bindbill));
        QFilter ableFilter = new QFilter("enable", "=", "1");
        QFilter fieldFilter = new QFilter("id", "in", fieldIds.values());

        String selectField = "id confield,R.id mId,R.sourcebill sourcebill,R.billfield billfield,R.billfieldnumber billfieldnumber";
        // Every uppercase R in this string is a prefix, so for example "R.id mId" becomes
        // "ssc_confield_mapping.id mId".
        selectField = selectField.replaceAll("R", "ssc_confield_mapping");

        DynamicObjectCollection mappingCol = QueryServiceHelper.query("ssc_condition_field", selectField,
            new QFilter[] {joinFilter, ableFilter, fieldFilter});

        // Keys have the form bill + "-" + field id, the same form built from bindbill and the
        // field id in the loop below, so the two can be compared.
        Set<String> distributed = mappingCol.stream().map(
            m -> m.getString("sourcebill") + "-" + m.getString("confield"))
            .collect(Collectors.toSet());

        // Worked case: fields 1, 2 and 3 with a stored mapping only for 2 give blank rows for 1
        // and 3 with id 0, and then the loop below appends the row for mapping 2.
        for (Long conField : fieldIds.values()) {
            if (!distributed.contains(bindbill + "-" + conField)) {
                int index = model.createNewEntryRow("entryentity");
                model.setValue("sourcebill", bindbill, index);
                model.setValue("confield", conField, index);
            }
        }

        if (mappingCol.size() > 0) {
            int i = 0;
            // Existing mappings are copied in along with their record id in "id", so
            // saveConfigData can tell updates from inserts.
            for (int index : model.batchCreateNewEntryRow("entryentity", mappingCol.size())) {
                DynamicObject mapping = mappingCol.get(i);
                model.setValue("id", mapping.getLong("mId"), index);
                model.setValue("sourcebill",
                    mapping.getString("sourcebill"), index);
                model.setValue("confield",
                    mapping.getLong("confield"), index);
                model.setValue("billfield", mapping.getString("billfield"), index);
                model.setValue("billfieldnumber",
                    mapping.getString("billfieldnumber"), index);
                i++;
            }
        }
    }

    /**
     * Returns true when nothing changed or nothing qualified for saving; it returns false only
     * when the save operation fails.
     */
    private boolean saveConfigData() {
        IFormView view = getView();
        IDataModel model = getModel();
        if (!model.getDataChanged()) {
            return true;
        }
        DynamicObjectCollection mappingCol = model.getEntryEntity("entryentity");
        List<DynamicObject> changedRows = mappingCol.stream()
            .filter(c -> c.getDataEntityState().isBizChanged()).collect(Collectors.toList());
        if (changedRows.size() > 0) {
            List<DynamicObject> saveData = new ArrayList<>(changedRows.size());
            Map<Long, DynamicObject> updateTempData = new HashMap<>(changedRows.size());
            for (DynamicObject changedRow : changedRows) {
                long mappingId = changedRow.getLong("id");
                String billField = changedRow.getString("billfield");
                String billFieldNumber = changedRow.getString("billfieldnumber");
                // Rows with a record id and a bill field number become updates, and rows with id 0
                // and a number become new records. Rows without a number are skipped.
                if (mappingId > 0 && StringUtils.isNotEmpty(billFieldNumber)) {
                    updateTempData.put(mappingId, changedRow);
                } else if (mappingId == 0 && StringUtils.isNotEmpty(billFieldNumber)) {
                    DynamicObject newData = BusinessDataServiceHelper
                        .newDynamicObject("ssc_confield_mapping");
                    newData.set("confield", changedRow.get("confield"));
                    newData.set("sourcebill",
                        changedRow.get("sourcebill"));
                    newData.set("billfield", billField);
                    newData.set("billfieldnumber", billFieldNumber);
                    saveData.add(newData);
                }

            }
            if (updateTempData.size() > 0) {
                // Stored records are loaded and only their two bill-field values are overwritten,
                // so their other fields keep the stored values.
                DynamicObject[] load = BusinessDataServiceHelper.load(updateTempData.keySet().toArray(new Long[0]),
                    EntityMetadataCache.getDataEntityType("ssc_confield_mapping"));
                for (DynamicObject row : load) {
                    Long id = row.getLong("id");
                    DynamicObject changedRow = updateTempData.get(id);
                    // Ids that the load did not return are skipped and not saved.
                    if (changedRow != null) {
                        row.set("billfield", changedRow.get("billfield"));
                        row.set("billfieldnumber", changedRow.get("billfieldnumber"));
                        saveData.add(row);
                    }
                }
            }
            if (saveData.size() > 0) {
                // Inserts and updates go through one "save" operation; on failure its message is
                // shown and false keeps the view open.
                OperationResult operationResult = OperationServiceHelper.executeOperate("save",
                    "ssc_confield_mapping", saveData.toArray(new DynamicObject[0]), null);
                if (!operationResult.isSuccess()) {
                    view.showTipNotification(operationResult.getMessage());
                    return false;
                }
            }
        }
        return true;
    }
}
