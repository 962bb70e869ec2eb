package kd.ssc.task.business.condition;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * The conditions of apply conditions are written over the condition fields: this builds the entity type
 * they are written on and reads the fields a stored condition uses.
 */
public class ConditionFilterHelper {

    private static final String ENTITY_CONDITION_FIELD = "ssc_condition_field";

    /** An entity type with one property per enabled condition field: key = number, caption = name, class by field type. */
    public static MainEntityType buildConFieldEntityType() {
        // Built anew from the database on every call; nothing is cached.
        MainEntityType entityType = new MainEntityType(ENTITY_CONDITION_FIELD, "条件字段");
        for (DynamicObject field : QueryServiceHelper.query(ENTITY_CONDITION_FIELD, "number,name,fieldtype,basedatatype.number",
                new QFilter[] {new QFilter("enable", "=", "1")})) {
            String number = field.getString("number");
            String name = field.getString("name");
            // An unknown or empty fieldtype gives null, and the field gets no property below.
            ConFieldTypeEnum type = ConFieldTypeEnum.getTypeEnum(field.getString("fieldtype"));
            if (type == ConFieldTypeEnum.BASE_DATA) {
                // A base-data property also needs the entity number of its base-data type.
                entityType.getAllFields().put(number, new BasedataProp(number, name, field.getString("basedatatype.number")));
            } else if (type == ConFieldTypeEnum.COMBO) {
                entityType.getAllFields().put(number, new ComboProp(number, name));
            } else if (type == ConFieldTypeEnum.DECIMAL) {
                entityType.getAllFields().put(number, new DecimalProp(number, name));
            } else if (type == ConFieldTypeEnum.TEXT) {
                entityType.getAllFields().put(number, new TextProp(number, name));
            }
        }
        return entityType;
    }

    /** The field keys that the stored condition (conditionjson_tag) of the apply condition uses; empty without one. */
    public static Set<String> getFieldsOfCondition(Long conditionId) {
        DynamicObject condition = QueryServiceHelper.queryOne("ssc_apply_condition", "conditionjson_tag",
                new QFilter[] {new QFilter("id", "=", conditionId)});
        // No row, or an empty condition, gives a new empty set that the caller may change.
        if (condition == null || StringUtils.isEmpty(condition.getString("conditionjson_tag"))) {
            return new HashSet<>();
        }
        // The stored JSON is read back as a FilterCondition.
        FilterCondition filterCondition = SerializationUtils.fromJsonString(condition.getString("conditionjson_tag"), FilterCondition.class);
        // Built over the condition-field entity type, so the keys of the condition resolve to
        // condition fields.
        FilterBuilder filterBuilder = new FilterBuilder(buildConFieldEntityType(), filterCondition, false);
        // The filter object is read only after buildFilter has run.
        filterBuilder.buildFilter(false);
        // The keys are copied into a new set, so a caller's changes do not reach the builder.
        return new HashSet<>(filterBuilder.getFilterObject().getAllFilterFields().keySet());
    }
}
