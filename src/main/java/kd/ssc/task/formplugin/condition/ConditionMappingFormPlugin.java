/*
 * Checks each imported condition-field mapping against the metadata of its source bill before the
 * import keeps it. The row's condition field, source bill and bill field number are read from the
 * model. The condition field's type code and base data entity number are then queried from
 * ssc_condition_field. The import is cancelled with a localized message when the bill has no field
 * with that key, when that field's property class does not fit the condition type, or when a base
 * data field refers to a different base entity than the condition field.
 */
package kd.ssc.task.formplugin.condition;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ssc.task.business.condition.ConFieldTypeEnum;

public class ConditionMappingFormPlugin extends AbstractFormPlugin {
	
	private static final Log log = LogFactory.getLog(ConditionMappingFormPlugin.class);
	
	@Override
	public void afterImportData(ImportDataEventArgs e) {
		IDataModel model = this.getModel();
		DynamicObject conField = (DynamicObject) model.getValue("confield");
		DynamicObject sourceBill = (DynamicObject) model.getValue("sourcebill");
		String fieldNumber = (String) model.getValue("billfieldnumber");
		// Rows missing any of the three values pass through with no checks and no cancellation.
		if (ObjectUtils.isEmpty(conField) || ObjectUtils.isEmpty(sourceBill) || StringUtils.isBlank(fieldNumber)) {
			return;
		}
		QFilter idFilter = new QFilter("id", "=", conField.getLong("id"));
		// Only the type code and the base data entity number are needed for the checks that
		// follow.
		DynamicObject field = QueryServiceHelper.queryOne("ssc_condition_field", "fieldtype,basedatatype.number", idFilter.toArray());
		if(field == null) {
			log.info("error data import,confield is not in system.");
			return;
		}
		String entityNumber = sourceBill.getString("number");
		try {
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
			// The lookup uses the field key held in billfieldnumber, so a display name stored
			// there finds no property and cancels the row.
			IDataEntityProperty prop = dataEntityType.getAllFields().get(fieldNumber);
			if(prop == null) {
				e.setCancel(true);
				e.addCancelMessage(0, -1, String.format(ResManager.loadKDString("实体%1$s不存在key为%2$s的属性。", "ConditionMappingFormPlugin_0", "ssc-task-formplugin", new Object[0]), entityNumber, fieldNumber));
				return;
			}
			ConFieldTypeEnum typeEnum = ConFieldTypeEnum.getTypeEnum(field.getString("fieldtype"));
			// An unrecognised type code skips every remaining check and keeps the row.
			if(typeEnum == null) return;
			// The bill field's property class must be the enum's property class or a subclass of
			// it.
			if(!typeEnum.getPropType().isAssignableFrom(prop.getClass())) {
				e.setCancel(true);
				e.addCancelMessage(0, -1, String.format(ResManager.loadKDString("实体%1$s上的属性%2$s与条件字段的字段类型不匹配。", "ConditionMappingFormPlugin_2", "ssc-task-formplugin", new Object[0]), entityNumber, fieldNumber));
				return;
			}
			if(ConFieldTypeEnum.BASE_DATA == typeEnum) {
				String baseEntityId = ((BasedataProp)prop).getBaseEntityId();
				// The condition's base data entity number is compared, ignoring case, with the
				// base entity that the bill field points to.
				if(!field.getString("basedatatype.number").equalsIgnoreCase(baseEntityId)) {
					e.setCancel(true);
					e.addCancelMessage(0, -1, String.format(ResManager.loadKDString("实体%1$s的基础资料属性%2$s与条件字段的基础资料类型不匹配。", "ConditionMappingFormPlugin_1", "ssc-task-formplugin", new Object[0]), entityNumber, fieldNumber));
					return;
				}
			}
		} catch (Exception ex) {
			// Any metadata lookup failure is logged and the row, which could not be checked, is
			// cancelled.
			log.error(ex.getMessage(), ex);
			e.setCancel(true);
			e.addCancelMessage(0, -1, ex.getMessage());
		}
	}
}
