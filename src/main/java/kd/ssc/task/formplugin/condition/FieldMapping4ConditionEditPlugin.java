/*
 * Lets the user choose, for each pair of source bill and condition field, the bill field that
 * supplies the condition's value, and stores those choices as ssc_confield_mapping records. On
 * creation, the entry grid is filled from bill numbers and condition field numbers passed as JSON
 * custom parameters. Pairs without a mapping become blank rows, and existing mappings are loaded
 * as filled rows. Clicking the bill field cell opens a property tree form, whose returned key and
 * name go into the current row. After a successful check_save, changed rows are inserted or
 * updated in one save, and the form returns "ok" to its parent and closes.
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
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.condition.ConFieldTypeEnum;
import kd.ssc.task.business.condition.ConditionDataQueryHelper;

/**
 * 条件字段对应的单据字段映射编辑插件
 * 
 */
public class FieldMapping4ConditionEditPlugin extends AbstractFormPlugin {
	
	/**
	 * Operation key whose successful result triggers the actual save of mapping records.
	 */
	private static final String OP_CHECK_SAVE = "check_save";
	private static final String KEY_OK = "btnok";
	/**
	 * Close-callback action id that marks results returned by the property tree form.
	 */
	private static final String CB_SELECT_PROP = "callback_selectProp";

	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(new String[] {KEY_OK, "billfield"});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		buildEntryData();
	}

	private void buildEntryData() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		String entityNumbersStr = (String) view.getFormShowParameter().getCustomParam("entityNumbers");
		String conditionFieldsStr = (String) view.getFormShowParameter().getCustomParam("conditionFields");
		if(StringUtils.isEmpty(entityNumbersStr) || StringUtils.isEmpty(conditionFieldsStr)) return;
		Set<String> entityNumbers = (Set<String>) SerializationUtils.fromJsonString(entityNumbersStr, Set.class);
		Set<String> conditionFields = (Set<String>) SerializationUtils.fromJsonString(conditionFieldsStr, Set.class);
		// 处理基础资料字段，截取id字段信息，和数据库的条件字段表对应
		conditionFields = conditionFields.stream().map(k -> k.split("\\.")[0]).collect(Collectors.toSet());
		// Maps each condition field number to its stored id; if none is found, no rows are built.
		Map<String, Long> fieldIds = ConditionDataQueryHelper.queryFieldIdByNumber(conditionFields);
		if(fieldIds.isEmpty()) return;
		// Joins each condition field to its mapping records for the requested bills. Together with
		// the enable and id filters, this yields one result row per existing mapping of an
		// enabled, requested field.
		QFilter joinFilter = QFilter.join("id", "ssc_confield_mapping.confield", new QFilter("ssc_confield_mapping.sourcebill", "in", entityNumbers));
		QFilter ableFilter = new QFilter("enable", "=", "1");
		QFilter fieldFilter = new QFilter("id", "in", fieldIds.values());
		String selectField = "id confield,R.id mId,R.sourcebill sourcebill,R.billfield billfield,R.billfieldnumber billfieldnumber";
		// Expands the R alias into the mapping entity name, so R.billfield becomes
		// ssc_confield_mapping.billfield.
		selectField = selectField.replaceAll("R", "ssc_confield_mapping");
		DynamicObjectCollection mappingCol = QueryServiceHelper.query("ssc_condition_field", selectField, new QFilter[] {joinFilter, ableFilter, fieldFilter});
		// Keys of pairs that already have a mapping, formed as bill number, dash, field id; for
		// example, bill X with field id 101 gives X-101.
		Set<String> distributed = mappingCol.stream()
				.map(m -> m.getString("sourcebill") + "-" + m.getString("confield"))
				.collect(Collectors.toSet());
		// Every requested bill is crossed with every found field. With 2 bills, 3 fields and 1
		// existing mapping, 5 blank rows are added here.
		for (String entityNumber : entityNumbers) {
			for (Long conField : fieldIds.values()) {
				if(!distributed.contains(entityNumber + "-" + conField)) {
					int index = model.createNewEntryRow("entryentity");
					model.setValue("sourcebill", entityNumber, index);
					model.setValue("confield", conField, index);
				}
			}
		}
		// Existing mappings are appended after the blank rows and carry their mapping id, so
		// saving them updates rather than inserts.
		if(mappingCol.size() > 0) {
			int i = 0;
			// batchCreateNewEntryRow returns the new row indexes, and i walks mappingCol in the
			// same order.
			for (int index : model.batchCreateNewEntryRow("entryentity", mappingCol.size())) {
				DynamicObject mapping = mappingCol.get(i);
				model.setValue("id", mapping.getLong("mId"), index);
				model.setValue("sourcebill", mapping.getString("sourcebill"), index);
				model.setValue("confield", mapping.getLong("confield"), index);
				model.setValue("billfield", mapping.getString("billfield"), index);
				model.setValue("billfieldnumber", mapping.getString("billfieldnumber"), index);
				i++;
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if("billfield".equals(key)) {
			this.showPropSelectForm();
		}
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		String operateKey = args.getOperateKey();
		// A failed check_save leaves the form open with nothing saved.
		if (OP_CHECK_SAVE.equals(operateKey) && args.getOperationResult().isSuccess()) {
			saveDataAndCloseView();
		}
	}

	/**
	 * Only rows flagged as business-changed are written. Rows with an empty bill field number are
	 * skipped whether new or existing, so clearing that value leaves the stored mapping as it was.
	 */
	private void saveDataAndCloseView() {
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		if(model.getDataChanged()) {
			DynamicObjectCollection mappingCol = model.getEntryEntity("entryentity");
			List<DynamicObject> changedRows = mappingCol.stream()
					.filter(c -> c.getDataEntityState().isBizChanged())
					.collect(Collectors.toList());
			if(changedRows.size() > 0) {
				List<DynamicObject> saveData = new ArrayList<DynamicObject>(changedRows.size());
				Map<Long, DynamicObject> updateTempData = new HashMap<Long, DynamicObject>(changedRows.size());
				
				for (DynamicObject changedRow : changedRows) {
					long mappingId = changedRow.getLong("id");
					String billField = changedRow.getString("billfield");
					String billFieldNumber = changedRow.getString("billfieldnumber");
					// A positive id marks a row loaded from an existing mapping; id 0 marks a
					// blank row created in buildEntryData.
					if(mappingId > 0 && StringUtils.isNotEmpty(billFieldNumber)) {
						// 更新数据
						updateTempData.put(mappingId, changedRow);
						
					} else if(mappingId == 0 && StringUtils.isNotEmpty(billFieldNumber)) {
						// 插入数据，只有当配置了单据字段，才进行新增，
						DynamicObject newData = BusinessDataServiceHelper.newDynamicObject("ssc_confield_mapping");
						newData.set("confield", changedRow.get("confield"));
						newData.set("sourcebill", changedRow.get("sourcebill"));
						newData.set("billfield", billField);
						newData.set("billfieldnumber", billFieldNumber);
						saveData.add(newData);
					}
				}
				
				// Stored records are reloaded, and only their bill field name and number are
				// overwritten before saving.
				if(updateTempData.size() > 0) {
					// 查询需要更新的数据
					DynamicObject[] load = BusinessDataServiceHelper.load(updateTempData.keySet().toArray(new Long[] {}), 
							EntityMetadataCache.getDataEntityType("ssc_confield_mapping"));
					for (DynamicObject row : load) {
						Long id = row.getLong("id");
						DynamicObject changedRow = updateTempData.get(id);
						if (changedRow == null) continue;
						row.set("billfield", changedRow.get("billfield"));
						row.set("billfieldnumber", changedRow.get("billfieldnumber"));
						saveData.add(row);
					}
				}
				if(saveData.size() > 0) {
					// 没有需要保存的数据时不进行保存操作
					OperationResult operationResult = OperationServiceHelper.executeOperate("save", "ssc_confield_mapping", saveData.toArray(new DynamicObject[] {}), null);
					if(!operationResult.isSuccess()) {
						this.getView().showTipNotification(operationResult.getMessage());
						// 提示异常，中断数据保存
						return;
					}
				}
			}
		}
		// 返回父页面并关闭视图
		view.returnDataToParent("ok");
		view.close();
	}

	/**
	 * Opens the property tree for the entry's current row. It passes the row's bill number and the
	 * condition field type so that only fitting fields are offered. For base data fields, it also
	 * passes the base data entity number.
	 */
	private void showPropSelectForm() {
		IDataModel model = this.getModel();
		int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
		String entityNumber = ((DynamicObject)model.getValue("sourcebill", currentRowIndex)).getString("number");
		DynamicObject conField = (DynamicObject) model.getValue("confield", currentRowIndex);
		String fieldType = conField.getString("fieldtype");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ssc_entitytree");
		showParameter.setCustomParam("entityNumber", entityNumber);
		showParameter.setCustomParam("conFieldType", fieldType);
		if(ConFieldTypeEnum.BASE_DATA.getValue().equals(fieldType)) {
			// 如果为基础资料，增加对基础资料的验证，保证匹配
			showParameter.setCustomParam("baseDataType", conField.getString("basedatatype.number"));
		}
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		// Tags the result so closedCallBack can recognise it.
		showParameter.setCloseCallBack(new CloseCallBack(this, CB_SELECT_PROP));
		this.getView().showForm(showParameter);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		IDataModel model = this.getModel();
		String actionId = e.getActionId();
		Object returnData = e.getReturnData();
		// A tree form closed without confirming returns no data and leaves the row unchanged.
		if (returnData == null) return;
		Map<String, Object> map = (Map<String, Object>) returnData;
		if(CB_SELECT_PROP.equals(actionId)) {
			String number = (String) map.get("number");
			String name = (String) map.get("name");
			// The row is read when the result arrives, so the values go to whichever row is
			// current at that moment.
			int currentRowIndex = model.getEntryCurrentRowIndex("entryentity");
			// name is the field's display text and number is its key, as returned by
			// PropTreeFormPlugin.
			model.setValue("billfield", name, currentRowIndex);
			model.setValue("billfieldnumber", number, currentRowIndex);
		}
	}
}
