// Stand-in for the host platform: the type of the data objects of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final List<IDataEntityProperty> properties = new ArrayList<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Declares a further property of the type (the stand-in's objects take any field). */
    public void addProperty(IDataEntityProperty property) {
        properties.add(property);
    }
}
