// Stand-in for the host platform: a plain property of a type; the stand-in's objects take a value of any class.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty {
    private final String name;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
