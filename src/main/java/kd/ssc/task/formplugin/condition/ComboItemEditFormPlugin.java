/*
 * Lets the user edit a grid of caption/value pairs and return them to the form that opened it.
 * When new data is created, the grid is filled from the JSON custom parameter "value", which holds
 * an "items" array of objects keyed "Caption" and "Value". After a successful "savecheck"
 * operation, returnData packs the grid back into the same key shape, passes it to the parent view
 * and closes the form.
 */
package kd.ssc.task.formplugin.condition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class ComboItemEditFormPlugin extends AbstractFormPlugin {
	
	private static final String ENTRYKEY = "entryentity";
	
	@Override
	public void afterCreateNewData(EventObject e) {
		fullEntryEntity();
	}


	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		String operateKey = e.getOperateKey();
		if("savecheck".equals(operateKey)&& e.getOperationResult().isSuccess()){
			returnData();	
		}
	}

	/**
	 * Returns early when the parameter is missing or blank, leaving the grid empty. Rows are
	 * created in one batch, and item k is written to rowIndex[k], so three items fill the three
	 * new rows in array order.
	 */
	private void fullEntryEntity() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String pubParams = (String)formShowParameter.getCustomParam("value");
		if(StringUtils.isBlank(pubParams)){
			return;
		}
		JSONObject extraInfo = JSON.parseObject(pubParams);
		JSONArray items = extraInfo.getJSONArray("items");
		if(items!=null && items.size()>0){
			IDataModel model = this.getModel();
			int[] rowIndex = model.batchCreateNewEntryRow(ENTRYKEY, items.size());
			int i = 0;
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				JSONObject item = (JSONObject) iterator.next();
				// JSONObject.get gives null for an absent key, so an item without "Caption" or
				// "Value" leaves that cell empty.
				model.setValue("caption", item.get("Caption"), rowIndex[i]);
				model.setValue("value", item.get("Value"), rowIndex[i]);
				i++;
			}
		}
	}

	/**
	 * A row is dropped when its caption or its value is blank. For rows (A,1), (B,blank) and
	 * (C,3), the parent gets {"value": [{Caption:A,Value:1}, {Caption:C,Value:3}]}. An empty grid,
	 * or one where every row is dropped, returns null rather than an empty list.
	 */
	private void returnData(){
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		DynamicObjectCollection entity = model.getEntryEntity(ENTRYKEY);
		if(null!=entity && entity.size()>0){
			List<Map<String ,Object >> results = new ArrayList<>(8);
			for (DynamicObject dy : entity) {
				String caption = dy.getString("caption");
				String value = dy.getString("value");
				if(!(StringUtils.isBlank(caption) || StringUtils.isBlank(value))){
					Map<String, Object> result = new HashMap<String, Object>(2);
					result.put("Caption", caption);
					result.put("Value", value);
					results.add(result);
				}
			}
			if(results.isEmpty()){
				view.returnDataToParent(null);
			}else{
				Map<String, Object> para = new HashMap<String, Object>(1);
				para.put("value", results);
				view.returnDataToParent(para);
			}
			view.close();
		}else{
			view.returnDataToParent(null);
			view.close();
		}
	}
}
