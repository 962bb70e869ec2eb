/*
 * Maintains ssc_confield_mapping records that link one condition field ("dimconfield") to fields
 * of source bills. Choosing a condition field, or receiving one as the "defConField" parameter
 * (which also locks the choice), reloads the grid from its stored mappings. Each row's bill field
 * is picked in the ssc_entitytree form and comes back through closedCallBack. Ids of deleted
 * stored rows wait in the page cache until a successful "checksave". At that point changed rows
 * are updated or inserted and the queued ids are deleted. Switching the condition field with
 * unsaved grid changes asks first, and the previous field is kept in the page cache so that
 * declining can restore it.
 */
package kd.ssc.task.formplugin.condition;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.ssc.task.business.condition.ConFieldTypeEnum;

public class ConField2BillFieldEditPlugin extends AbstractFormPlugin {
	
	private static final String ENTRYKEY = "entryentity";
	private static final String OP_CHECK_SAVE = "checksave";
	/**
	 * Page cache key holding a JSON list of ids of stored rows deleted since the last save.
	 */
	private static final String CK_DELETE_ROW_ID = "deleteRowId";
	/**
	 * Page cache key holding the previous condition field id while the switch confirmation is
	 * open.
	 */
	private static final String CK_OLD_VALUE = "conFieldOldValue";
	private static final String CB_CONFIRM_CHANGE = "callback_confirmChange";
	private static final String CB_SELECT_PROP = "callback_selectProp";

    @Override
    public void registerListener(EventObject e) {
        // Clicks on "billfield" open the property picker. "btncancel" is intercepted in
        // beforeClick.
        addClickListeners(new String[]{"billfield", "btncancel"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    	IFormView view = this.getView();
		FormShowParameter fsp = view.getFormShowParameter();
		Object defConField = fsp.getCustomParam("defConField");
		if(defConField != null){
			this.getModel().setValue("dimconfield", defConField);
			this.getView().setEnable(Boolean.FALSE, new String[]{"dimconfield"});
			// The parameter must read as a long id, because Long.parseLong throws on anything
			// else.
			buildEntryData(Long.parseLong(defConField.toString()));
		}
    }

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
		IDataModel model = getModel();
        String deletedCache = this.getPageCache().get(CK_DELETE_ROW_ID);
        List<Long> deleteList = null;
        if(StringUtils.isNotBlank(deletedCache)){
	        deleteList = (List<Long>)SerializationUtils.fromJsonString(deletedCache,List.class);
		}
        if(deleteList == null){
        	deleteList = new ArrayList<>(1);
		}
        // Only rows with a positive id exist in storage and are queued. A new row (id 0) just
        // disappears. The list is read, appended and written back, so ids from repeated deletes
        // accumulate.
        for (int rowIndex : e.getRowIndexs()) {
        	Long id = (Long)model.getValue("id", rowIndex);
        	if(id > 0){
				deleteList.add(id);
            }
        }
        this.getPageCache().put(CK_DELETE_ROW_ID, SerializationUtils.toJsonString(deleteList));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
    	IDataModel dataModel = getModel();
    	IFormView view = this.getView();
		String propName = e.getProperty().getName();
		ChangeData changeData = e.getChangeSet()[0];
		Object newValue = changeData.getNewValue();
		Object oldValue = changeData.getOldValue();
		int rowIndex = changeData.getRowIndex();
		if("dimconfield".equals(propName)){
            DynamicObjectCollection entry = dataModel.getEntryEntity(ENTRYKEY);
            String deleteRows = this.getPageCache().get(CK_DELETE_ROW_ID);
			// Asks only when the model has changes, a field was chosen before, and there are
			// queued deletes or business-changed rows. Otherwise the grid is reloaded at once. The
			// model already holds the new field while the dialog is open, so the old id is stashed
			// for a possible revert.
			if(dataModel.getDataChanged() && oldValue != null && (deleteRows != null || entry.stream().anyMatch(c -> c.getDataEntityState().isBizChanged()))){
				view.showConfirm(ResManager.loadKDString("数据未保存，切换条件字段将清除所有映射信息，请确认是否切换？", "ConField2BillFieldEditPlugin_0", "ssc-task-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CB_CONFIRM_CHANGE,this));
				String oldDataId = ((DynamicObject)oldValue).getString("id");
				this.getPageCache().put(CK_OLD_VALUE,oldDataId);
            }else{
				switchEntry((DynamicObject) newValue);
            }
    	}else if("sourcebill".equals(propName)){
			// The picked field belongs to the old source bill, so it is cleared with the change.
			dataModel.setValue("billfield",null,rowIndex);
		}else if("billfield".equals(propName)){
			if(StringUtils.isEmpty((String)newValue)){
				// The number is cleared with the name so that a hidden number never outlives the
				// displayed field.
				dataModel.setValue("billfieldnumber", null, rowIndex);
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		IDataModel model = getModel();
		String callBackId = event.getCallBackId();
		if(CB_CONFIRM_CHANGE.equals(callBackId)){
			MessageBoxResult result = event.getResult();
			if(MessageBoxResult.Yes.equals(result)){
				// Yes keeps the field that is already in the model and reloads its mappings,
				// discarding the unsaved edits.
				switchEntry((DynamicObject)model.getValue("dimconfield"));
			}else{
				String oldValue = this.getPageCache().get(CK_OLD_VALUE);
				// The old value is written inside beginInit/endInit so the model takes it as
				// initialization rather than a user edit. The control is then refreshed
				// explicitly.
				model.beginInit();
				model.setValue("dimconfield",oldValue);
				model.endInit();
				this.getView().updateView("dimconfield");
			}
		}else if("continue_close".equals(callBackId) &&
				event.getResult() == MessageBoxResult.Yes){

			this.getView().close();
		}
	}


	@Override
    public void beforeClick(BeforeClickEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        if("btncancel".equals(key)){
			// Closing is stopped only when there are changes. showClose then asks, and its Yes
			// closes the form through confirmCallBack.
			if(this.getModel().getDataChanged()){
				evt.setCancel(true);
				this.showClose();
			}
		}
    }


    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        String key = c.getKey();
        if("billfield".equals(key)){
			this.showPropSelectForm();
		}
    }

	private void showPropSelectForm() {
    	IDataModel model = this.getModel();
    	int currentRowIndex = model.getEntryCurrentRowIndex(ENTRYKEY);
    	// The current row must already have a source bill, and a condition field must be chosen,
    	// because both values are dereferenced.
    	String entityNumber = ((DynamicObject)model.getValue("sourcebill",currentRowIndex)).getString("number");
    	DynamicObject conField = (DynamicObject) model.getValue("dimconfield");
    	String fieldType = conField.getString("fieldtype");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ssc_entitytree");
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("conFieldType", fieldType);
		// Only base-data condition fields pass their base data type to the picker.
		if(ConFieldTypeEnum.BASE_DATA.getValue().equals(fieldType)){
			showParameter.setCustomParam("baseDataType",conField.getString("basedatatype.number"));
		}
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setCloseCallBack(new CloseCallBack(this, CB_SELECT_PROP));
		this.getView().showForm(showParameter);
	}

	private void showClose(){
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close",this);
		Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
		// The labels replace the OK/Cancel captions: Cancel returns to editing, and Yes closes
		// without saving.
		btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillField2ConFieldEditPlugin_1", "ssc-task-formplugin", new Object[0]));
		btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillField2ConFieldEditPlugin_2", "ssc-task-formplugin", new Object[0]));
		MessageBoxOptions options = MessageBoxOptions.OKCancel;
		String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "BillField2ConFieldEditPlugin_3", "ssc-task-formplugin", new Object[0])
				+ "\r\n"
				+ ResManager.loadKDString("若不保存，将丢失这些更改。", "BillField2ConFieldEditPlugin_4", "ssc-task-formplugin", new Object[0]);
		if(StringUtils.isNotBlank(msg)){
			// Turns literal backslash-r-backslash-n sequences in the loaded resource text into a
			// real line break.
			msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
		}
		this.getView().showConfirm(msg, this.getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		IDataModel model = this.getModel();
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A picker closed without a choice returns null and leaves the row unchanged.
		if(returnData == null) return;
		Map<String,Object> map = (Map<String,Object>) returnData;
		if(CB_SELECT_PROP.equals(actionId)){
			String number = (String)map.get("number");
			String name = (String)map.get("name");
			int currentRowIndex = model.getEntryCurrentRowIndex(ENTRYKEY);
			// The picker's map gives the display name, stored in billfield, and the field number,
			// stored in billfieldnumber. Both go to the row that is current when the picker
			// closes.
			model.setValue("billfield",name,currentRowIndex);
			model.setValue("billfieldnumber",number,currentRowIndex);
		}
	}

	/**
	 * Reloads the grid for the given field, or empties it when the field is cleared.
	 */
	private void switchEntry(DynamicObject newConField){
		IDataModel model = this.getModel();
		if(newConField != null){
			Long conFieldId = newConField.getLong("id");
			buildEntryData(conFieldId);
		}else{
			model.deleteEntryData(ENTRYKEY);
		}
		// The entry now matches the stored data, so it is marked unchanged and Cancel will not
		// prompt; the pending deletes of the previous field are discarded with it.
		this.getPageCache().remove(CK_DELETE_ROW_ID);
		model.setDataChanged(false);
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		String operateKey = eventArgs.getOperateKey();
		// Nothing is written unless "checksave" succeeded and the model reports changes. For rows
		// A (id 5, edited), B (new) and C (id 7, untouched), updateData is {5: A} and saveData
		// starts as [new record from B].
		if(OP_CHECK_SAVE.equals(operateKey) && eventArgs.getOperationResult().isSuccess()){
			if(model.getDataChanged()){
				String deleteRows = this.getPageCache().get(CK_DELETE_ROW_ID);
				DynamicObjectCollection mappingCol = model.getEntryEntity(ENTRYKEY);
				List<DynamicObject> changedRows = mappingCol.stream().filter(c -> c.getDataEntityState().isBizChanged()).collect(Collectors.toList());
				if(deleteRows != null || changedRows.size() > 0 ){
					long conFieldId = ((DynamicObject)model.getValue("dimconfield")).getLong("id");
					Map<Long,DynamicObject> updateData = new HashMap<>(changedRows.size());
					List<DynamicObject> saveData = new ArrayList<>(changedRows.size());
					for (DynamicObject changedRow : changedRows) {
						long id = changedRow.getLong("id");
						if (id > 0) {
							updateData.put(id, changedRow);
						} else {
							// New records are linked to the current condition field by its id.
							DynamicObject newData = BusinessDataServiceHelper.newDynamicObject("ssc_confield_mapping");
							newData.set("confield", conFieldId);
							newData.set("sourcebill", changedRow.get("sourcebill"));
							newData.set("billfield", changedRow.get("billfield"));
							newData.set("billfieldnumber", changedRow.get("billfieldnumber"));
							saveData.add(newData);
						}
					}

					if (!updateData.isEmpty()) {
						// The stored records are reloaded and the grid values copied onto them.
						// The loaded records are then appended after the new ones, so the example
						// gives [B', record 5].
						DynamicObject[] load = BusinessDataServiceHelper.load(updateData.keySet().toArray(new Long[0]), EntityMetadataCache.getDataEntityType("ssc_confield_mapping"));
						for (DynamicObject row : load) {
							Long id = row.getLong("id");
							DynamicObject changedRow = updateData.get(id);
							if (changedRow != null) {
								row.set("sourcebill", changedRow.get("sourcebill"));
								row.set("billfield", changedRow.get("billfield"));
								row.set("billfieldnumber", changedRow.get("billfieldnumber"));
								saveData.add(row);
							}
						}
					}

					String deletedCache = this.getPageCache().get(CK_DELETE_ROW_ID);
					List<Long> deleteList = null;
					if (StringUtils.isNotBlank(deletedCache)) {
						deleteList = (List<Long>) SerializationUtils.fromJsonString(deletedCache, List.class);
					}
					if (deleteList != null && deleteList.size() > 0) {
						// Deletion runs before the save and does not depend on whether the save
						// succeeds. The queue is cleared only after it.
						DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("ssc_confield_mapping"), deleteList.toArray());
						this.getPageCache().remove(CK_DELETE_ROW_ID);
					}

					if (saveData.size() > 0) {
						OperationResult operationResult = OperationServiceHelper.executeOperate("save", "ssc_confield_mapping", saveData.toArray(new DynamicObject[0]), null);
						// A failed save shows its message and returns, leaving the model marked
						// changed and skipping the success notice.
						if (!operationResult.isSuccess()) {
							this.getView().showTipNotification(operationResult.getMessage());
							return;
						}
						// The new records lead saveData in the order of their rows, whose ids they now
						// give, so a later save updates them and a delete removes them.
						int saved = 0;
						for (DynamicObject changedRow : changedRows) {
							if (changedRow.getLong("id") <= 0) {
								changedRow.set("id", saveData.get(saved++).getLong("id"));
							}
						}
						model.setDataChanged(false);
					}
				}
			}
			// The notice is shown even when there was nothing to write. When opened with a preset
			// field, the parent receives "success" and the form closes.
			view.showSuccessNotification(ResManager.loadKDString("保存成功。", "ConField2BillFieldEditPlugin_1", "ssc-task-formplugin", new Object[0]));
			Object defConField = view.getFormShowParameter().getCustomParam("defConField");
			if(defConField != null) {
				view.returnDataToParent("success");
				view.close();
			}
		}
	}


	/**
	 * The grid is emptied first, so the new rows are numbered 0 to n-1. Each returned row index
	 * can therefore also serve as the position in mappingCol.
	 */
	private void buildEntryData(Long conFieldId){
		IDataModel model = this.getModel();
		IFormView view = this.getView();
        model.deleteEntryData(ENTRYKEY);
		QFilter fieldFilter = new QFilter("confield", "=", conFieldId);
		DynamicObjectCollection mappingCol = QueryServiceHelper.query("ssc_confield_mapping", "id,sourcebill,billfield,billfieldnumber", new QFilter[]{fieldFilter});
        if (mappingCol != null && mappingCol.size() > 0) {
			for (int index : model.batchCreateNewEntryRow(ENTRYKEY,mappingCol.size())) {
				DynamicObject mapping = mappingCol.get(index);
				// The stored id is copied into the row so that later deletes and saves can tell
				// stored rows (id > 0) from new ones.
				model.setValue("id",mapping.getLong("id"),index);
				model.setValue("sourcebill",mapping.getString("sourcebill"),index);
				model.setValue("billfield",mapping.getString("billfield"),index);
				model.setValue("billfieldnumber",mapping.getString("billfieldnumber"),index);
            }
        }
        view.updateView(ENTRYKEY);
	}
}
