// Stand-in for the host platform: a data object an operation validates.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String property) {
        return dataEntity.get(property);
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }
}
