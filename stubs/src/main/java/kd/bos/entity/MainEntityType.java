// Stand-in for the host platform: the type of an entity, with its caption and fields; its main organisation field is the
// schema's "mainOrg", the ids of the entities it inherits from its "inheritPath".
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.stub.Store;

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

    public String getMainOrg() {
        return Store.type(getName()).getString("mainOrg");
    }

    /** The ids of the entities it inherits from, separated by commas ("" for none). */
    public String getInheritPath() {
        String inheritPath = Store.type(getName()).getString("inheritPath");
        return inheritPath == null ? "" : inheritPath;
    }

    /** The field of that name as a reference field (the stand-in's only kind of found property), or null for no name. */
    public IDataEntityProperty findProperty(String name) {
        return name == null ? null : new BasedataProp(name, name, null);
    }
}
