// Stand-in for the host platform: the type of the data objects of an entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(name);
    }
}
