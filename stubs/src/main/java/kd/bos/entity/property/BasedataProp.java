// Stand-in for the host platform: a reference field of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class BasedataProp implements IDataEntityProperty {
    private final String name;

    public BasedataProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
