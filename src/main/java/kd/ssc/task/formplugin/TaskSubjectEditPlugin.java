/*
 * Lets the user build a task subject from the fields of a source entity, whose number comes from
 * the "entryNumber" custom parameter. Binding data fills the billfield combo with that entity's
 * filter fields and caches a field-to-caption map in the page cache. Each entry row holds a pre
 * text, a chosen field and a post text. Edits to these, and row deletions, rebuild "remark"
 * through setNumber, which reads the cached map, so binding must happen first. The ok button saves
 * and returns the remark and the saved id to the parent, while cancel just closes.
 */
package kd.ssc.task.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.helper.TaskMultiLangHelper;

/**
 * 任务主题自定义编辑
 * <p>
 *
 */
public class TaskSubjectEditPlugin extends AbstractFormPlugin implements ItemClickListener
{
	/**
	 * Page-cache key for the JSON map that createComboItems writes and setNumber reads back.
	 */
	private static final String CACHE_COMBOITEMSMAP = "comboItemsMap";
    private static final String PROP_BILLFIELD = "billfield";
    private static final String PROP_PRETEXT = "pretext";
    private static final String PROP_POSTTEXT = "posttext";

    @Override
	public void initialize()
	{
        super.initialize();
        
		// Both buttons report to this plugin's click, which tells them apart by control key.
		Button cancel = getControl("cancel");
        cancel.addClickListener(this);
        
        Button ok = getControl("ok");
        ok.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e)
    {
        super.afterBindData(e);

        IFormView view = this.getView();
        String entityNumber = (String) view.getFormShowParameter().getCustomParam("entryNumber");

        // With no source entity no field list can be built, so the form is put in view status and
        // the combo stays empty.
        if (StringUtils.isEmpty(entityNumber)) {
            view.showErrorNotification(ResManager.loadKDString("未绑定来源单据", "TaskSubjectEditPlugin_0", "ssc-task-formplugin", new Object[0]));
            view.setStatus(OperationStatus.VIEW);
            return;
        }

        List<ComboItem> comboItems = this.createComboItems(entityNumber); // 创建字段下拉框数据
        ComboEdit comboEdit = this.getControl(PROP_BILLFIELD);

        // 将字段下拉框数据设置到CombEdit中
        comboEdit.setComboItems(comboItems);
        
        final IDataModel model = this.getModel();
        final int entryCnt = model.getEntryRowCount("entryentity");
        for(int i = 0; i < entryCnt; ++i) {
            // Each row's pre and post text is passed through
            // TaskMultiLangHelper.setLocaleValueDefault and written back. Clearing the
            // data-changed flag afterwards keeps these writes from counting as user edits.
            model.setValue(PROP_PRETEXT, TaskMultiLangHelper.setLocaleValueDefault((OrmLocaleValue)model.getValue(PROP_PRETEXT, i)), i);
            model.setValue(PROP_POSTTEXT, TaskMultiLangHelper.setLocaleValueDefault((OrmLocaleValue)model.getValue(PROP_POSTTEXT, i)), i);
        }
        model.setDataChanged(false);
    }

    // 创建字段下拉框数据
    private List<ComboItem> createComboItems(String entityNumber) {
        // One combo item is made per filter field, with the full field name as value and the full
        // caption as text. A repeated full field name shows twice in the list but keeps only its
        // last caption in the map.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);

        EntityTypeUtil typeUtil = new EntityTypeUtil();
        List<FilterField> filterFields = typeUtil.getFilterFields(entityType, false);
        List<ComboItem> comboItems = new ArrayList<>(filterFields.size());

        Map<String, String> comboItemsMap = new HashMap<String, String>(filterFields.size());
        for (FilterField filterField : filterFields) {
        	LocaleString caption = new LocaleString();
        	caption.setLocaleValue(filterField.getFullFieldCaption());
        	String fullFieldName = filterField.getFullFieldName();
        	
        	ComboItem comboItem = new ComboItem(); // 将filterField转为 ComboItem
        	comboItem.setCaption(caption);
            comboItem.setValue(fullFieldName);
            comboItems.add(comboItem);
            comboItemsMap.put(fullFieldName, caption.getLocaleValue());
        }
        
        // The page cache holds strings, so the map is stored as JSON and parsed again in
        // setNumber.
        this.getPageCache().put(CACHE_COMBOITEMSMAP, SerializationUtils.toJsonString(comboItemsMap));
        
        return comboItems;
    }
    
    @Override
    public void propertyChanged(PropertyChangedArgs e){
    	super.propertyChanged(e);
    	IDataModel model = this.getModel();
    	String propName=e.getProperty().getName();
    	// Text and field changes both rebuild the remark; setNumber does not read the flag passed
    	// to it.
    	if(PROP_PRETEXT.equalsIgnoreCase(propName) || PROP_POSTTEXT.equalsIgnoreCase(propName)){
    		setNumber(model,false);
    	} else if (PROP_BILLFIELD.equalsIgnoreCase(propName)){
    		setNumber(model,true);
    	}
    }

    @Override
    public void click(EventObject evt)
    {
        Control c = (Control) evt.getSource();
        final IDataModel model = this.getModel();
        String key = c.getKey();
        Map<String, String> retMap = new HashMap<String, String>();
        if ("cancel".equals(key)) {
            this.getView().close();
        } else if ("ok".equals(key)) {
            // Save runs when a remark exists, or in edit status even without one. Otherwise result
            // stays null and the form stays open.
            String remark=(String) model.getValue("remark");
            OperationStatus state=this.getView().getFormShowParameter().getStatus();
            OperationResult result=null;
            if(StringUtils.isNotEmpty(remark)){
            	result = this.getView().invokeOperation("save");
            }else if(OperationStatus.EDIT == state){
            	result = this.getView().invokeOperation("save");
            }
            
            if(result!=null && result.isSuccess()){
            	// Only the first saved primary key is returned; for example, remark "A-B" with key
            	// 123 gives {number: "A-B", id: "123"}.
            	String number=String.valueOf(model.getValue("remark"));
            	String id=String.valueOf(result.getSuccessPkIds().get(0));
            	
            	retMap.put("number", number);
            	retMap.put("id", id);
            	this.getView().returnDataToParent(retMap);
            	this.getView().close();
            }
        }
    }
    
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e){
    	super.afterDeleteRow(e);
    	IDataModel model = this.getModel();
    	setNumber(model,true);
    }
    
    /**
     * Rebuilds remark from all rows: pre text, the cached caption of the chosen field, then post
     * text, with rows joined by '-'. For example, rows ("No.", caption "Bill No", none) and (none,
     * no field, none) give "No.Bill No-", which is trimmed to "No.Bill No". An empty entry sets
     * remark to null.
     */
    private void setNumber(IDataModel model,boolean flag){
    	StringBuilder appendnumber=new StringBuilder();
    	int size=model.getEntryRowCount("entryentity");
    	if(size==0){
    		model.setValue("remark", null);
    		return ;
    	}
    	
    	String comboItemsMapStr = this.getPageCache().get(CACHE_COMBOITEMSMAP);
    	Map<String, String> comboItemsMap = (Map<String, String>) SerializationUtils.fromJsonString(comboItemsMapStr, Map.class);
    	
        for(int i=0;i<size;i++){
        	if(i!=0){
        		appendnumber.append('-');
        	}
        	
        	OrmLocaleValue pretext = (OrmLocaleValue) model.getValue("pretext", i);
        	OrmLocaleValue posttext = (OrmLocaleValue) model.getValue("posttext", i);
        	
        	// The locale value is appended through its toString.
        	if (pretext != null && pretext.size() > 0 && pretext.toString()!=null) {
        		appendnumber.append(pretext);
			}
        	
        	String fieldNumber = (String)model.getValue("billfield", i);
        	// A row with no field chosen, or a field missing from the map, adds no caption.
        	String fieldName = comboItemsMap.get(fieldNumber);
        	if(StringUtils.isNotEmpty(fieldName)){
        		appendnumber.append(fieldName);
        	}
        	
        	if (posttext != null && posttext.size() > 0 && posttext.toString()!=null) {
        		appendnumber.append(posttext);
			}
        	
        }

        String oldappendnumber=appendnumber+"";
        String newappendnumber=null;
        // Only one trailing '-' is removed, which is the one left when the last row adds nothing.
        // Earlier empty rows still leave doubled separators.
        if(oldappendnumber.endsWith("-")){
        	newappendnumber=oldappendnumber.substring(0, oldappendnumber.length()-1);
    	}else{
    		newappendnumber=oldappendnumber;
    	}
        	
        model.setValue("remark", newappendnumber);
    }
}
