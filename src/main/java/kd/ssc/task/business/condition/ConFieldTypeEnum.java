package kd.ssc.task.business.condition;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;

/**
 * The types of a condition field (ssc_condition_field.fieldtype): the stored value, and the class of the
 * bill properties that a field of the type may be mapped to.
 */
public enum ConFieldTypeEnum {
    TEXT("text", TextProp.class),
    DECIMAL("decimal", DecimalProp.class),
    BASE_DATA("basedata", BasedataProp.class),
    COMBO("combo", ComboProp.class);

    private final String value;
    /**
     * The property class ConditionFilterHelper builds for a field of this type.
     */
    private final Class<?> propType;

    ConFieldTypeEnum(String value, Class<?> propType) {
        this.value = value;
        this.propType = propType;
    }

    public String getValue() {
        return value;
    }

    public Class<?> getPropType() {
        return propType;
    }

    /** The type of a stored value; null for an unknown or no value. */
    public static ConFieldTypeEnum getTypeEnum(String value) {
        for (ConFieldTypeEnum type : values()) {
            // The comparison is exact and case-sensitive, and a null value matches nothing.
            // Example: "Text" gives null.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
