// Stand-in for the host platform: the entity types, by entity name.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {
    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName);
    }
}
