/*
 * Shows the fields of one entity as a single-level tree and returns the chosen field's key and
 * display name to the form that opened it. Only fields whose property class fits a condition field
 * type are listed. The entity number, the type code and, for base data, the base entity number
 * come from custom parameters. The tree is built when the form's data is created and is read when
 * the OK button is clicked.
 */
package kd.ssc.task.formplugin.condition;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;
import kd.ssc.task.business.condition.ConFieldTypeEnum;

public class PropTreeFormPlugin extends AbstractFormPlugin {

	private static final String CACHE_KEY_TREE_NODE = "treeNode";
	private static final String BUTTON_KEY_OK = "btnok";
	private static final String CONTROL_KEY_TREE = "proptree";
	
		
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		
		this.addClickListeners(new String[] {BUTTON_KEY_OK});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		initTree();
	}
	
	/**
	 * 初始化树控件
	 * 
	 */
	private void initTree() {
		FormShowParameter param = this.getView().getFormShowParameter();
		String entityNumber = (String) param.getCustomParam("entityNumber");
		if (StringUtils.isEmpty(entityNumber)) {
			return;
		}
		String conFieldType = (String) param.getCustomParam("conFieldType");
		ConFieldTypeEnum typeEnum = ConFieldTypeEnum.getTypeEnum(conFieldType);
		if(typeEnum == null) return;
		Class<?> propType = typeEnum.getPropType();
		if(propType == null) return;
		String baseDataType = (String) param.getCustomParam("baseDataType");
		MainEntityType dataEntityType;
		try {
			dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
		} catch (Exception ex) {
			return;
		}
		String entityName = dataEntityType.getDisplayName().getLocaleValue();

		// The root node's id is "root", which the OK handler uses to reject the root as a choice.
		TreeNode root = new TreeNode(null, "root", entityName);

		for (IDataEntityProperty property : dataEntityType.getAllFields().values()) {
			boolean assignableFrom = propType.isAssignableFrom(property.getClass());
			if(assignableFrom) {
				// A base data field is listed only when its base entity equals baseDataType
				// exactly; fields with no base entity are left out.
				if(ConFieldTypeEnum.BASE_DATA == typeEnum) {
					String baseEntityId = ((BasedataProp)property).getBaseEntityId();
					if(baseEntityId == null || !baseEntityId.equals(baseDataType)) {
						continue;
					}
				}
				String localeValue = property.getDisplayName().getLocaleValue();
				// Each child's id is the field key, later returned as number.
				root.addChild(new TreeNode("root", property.getName(), localeValue));
			}
		}
		root.setIsOpened(true);

		TreeView tree = this.getControl(CONTROL_KEY_TREE);
		tree.expand("root");
		tree.addNode(root);
	}
	
	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (BUTTON_KEY_OK.equals(key)) {
			TreeView tree = this.getControl(CONTROL_KEY_TREE);
			Map<String, Object> focusNode = tree.getTreeState().getFocusNode();
			if(focusNode == null || focusNode.get("id") == null || "root".equals(focusNode.get("id"))) {
				this.getView().showTipNotification(ResManager.loadKDString("请选择实体字段。", "PropTreeFormPlugin_0", "ssc-task-formplugin", new Object[0]));
				return;
			}
			String id = focusNode.get("id").toString();
			String nodeText = focusNode.get("text").toString();
			Map<String, Object> returnData = new HashMap<String, Object>();
			// The keys number and name are the ones FieldMapping4ConditionEditPlugin reads in its
			// closed callback.
			returnData.put("number", id);
			returnData.put("name", nodeText);
			this.getView().returnDataToParent(returnData);
			this.getView().close();
		}
	}
}
