// Stand-in for the host platform: the type of the data objects of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(String name) {
        this.name = name;
        this.properties = new DataEntityPropertyCollection(name);
    }

    @Override
    public String getName() {
        return name;
    }

    /** The properties by key. */
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** Declares a further property of the type (the stand-in's objects take any field). */
    public void addProperty(IDataEntityProperty property) {
        properties.put(property.getName(), property);
    }
}
