// Stand-in for the host platform: the base of the validators an entity's operation runs before its work.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected ExtendedDataEntity[] dataEntities;
    private final List<String> errors = new ArrayList<>();

    public abstract void validate();

    /** Reports a fault of the object; an error keeps the operation from its work. */
    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        Object pk = dataEntity.getDataEntity().getPkValue();
        errors.add((Long.valueOf(0L).equals(pk) ? "new" : pk) + ": " + message);
    }

    /** The objects the operation runs on; set by the operation. */
    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    /** The errors reported, for the operation. */
    public List<String> getErrors() {
        return errors;
    }
}
