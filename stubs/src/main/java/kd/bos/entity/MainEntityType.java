// Stand-in for the host platform: the type of an entity, with its caption and fields.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final LocaleString displayName;

    public MainEntityType(String name, String caption) {
        super(name);
        this.displayName = new LocaleString(caption);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    /** The fields by key; a new type's fields are put here. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return getProperties();
    }
}
